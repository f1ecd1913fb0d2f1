package com.obdarix.videoEditorpro;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
