/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.obdarix.videoEditorpro;

public final class Manifest {
  public static final class permission {
    public final static String C2D_MESSAGE = "com.obdarix.videoEditorpro.permission.C2D_MESSAGE";
  }
}
