/*
 * Provides static helpers for files in external storage: recursive deletion, and locating files or
 * folders inside public standard directories such as Alarms, DCIM or Pictures. Each typed getter
 * passes an Environment directory constant to getExtStoragePublicFile or
 * getExtStoragePublicFolder, which create any missing folder levels one at a time. The deletion
 * helpers return whether everything was removed, except delteFile, which discards the result.
 */
package com.example.videlist.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Does nothing when the path does not exist. An IOException is printed, not thrown. Android
	 * media scanners skip folders that contain a .nomedia file.
	 */
	public static final void createNoMediaFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file = new File(file, ".nomedia");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static boolean deleteDirectory(final String path) {
		// The contents are removed first, because File.delete fails on a non-empty directory. The
		// method returns false if the path is not a directory or any entry could not be deleted.
		if (deleteFileInDirectory(path)) {
			File directory = new File(path);
			return directory.delete();
		}
		return false;
	}

	public static boolean deleteFile(final String filePath) {
		boolean delete = false;

		final File file = new File(filePath);
		// Returns false for a missing path, a directory or a file that could not be deleted.
		if (file.isFile() && file.exists()) {
			delete = file.delete();
		}

		return delete;
	}

	/**
	 * Returns false for a missing path or a non-directory, and true for an empty directory. It
	 * stops at the first entry that fails, leaving the later ones in place.
	 */
	public static boolean deleteFileInDirectory(final String directoryName) {
		String path;
		boolean delete = false;
		if (!directoryName.endsWith(File.separator)) {
			path = directoryName + File.separator;
		} else {
			path = directoryName;
		}
		File directory = new File(path);
		if (directory.exists() && directory.isDirectory()) {
			delete = true;
			final File[] subfiles = directory.listFiles();
			for (int i = 0; i < subfiles.length; i++) {
				if (subfiles[i].isFile()) {
					delete = deleteFile(subfiles[i].getAbsolutePath());
					if (!delete) {
						break;
					}
				} else {
					// Subdirectories recurse through deleteDirectory, which calls back into this
					// method for their contents.
					delete = deleteDirectory(subfiles[i].getAbsolutePath());
					if (!delete) {
						break;
					}
				}
			}
		}
		return delete;
	}

	public static boolean deleteFolder(final String folderPath) {
		final File folder = new File(folderPath);
		// Dispatches on what the path is: a plain file goes to deleteFile, anything else to the
		// recursive directory delete.
		if (!folder.exists()) {
			return false;
		}

		if (folder.isFile()) {
			return deleteFile(folderPath);
		}

		return deleteDirectory(folderPath);
	}
	
	/**
	 * Removes a file or an empty directory; whether the delete succeeded is not reported.
	 */
	public static void delteFile(final String path) {
		final File deleteFile = new File(path);
		if (deleteFile.exists()) {
			deleteFile.delete();
		}
	}

	/**
	 * Each File/Folder pair below differs only in the Environment directory constant passed on.
	 */
	public static final File getExtStorageAlarmsFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_ALARMS, dirName, fileName);
	}

	public static final File getExtStorageAlarmsFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_ALARMS, dirName);
	}

	public static final File getExtStorageDCIMFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_DCIM, dirName, fileName);
	}

	public static final File getExtStorageDCIMFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_DCIM, dirName);
	}

	public static final File getExtStorageDownloadsFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_DOWNLOADS, dirName, fileName);
	}

	public static final File getExtStorageDownloadsFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_DOWNLOADS, dirName);
	}

	public static final File getExtStorageMovieFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_MOVIES, dirName, fileName);
	}

	public static final File getExtStorageMovieFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_MOVIES, dirName);
	}

	public static final File getExtStorageMusicFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_MUSIC, dirName, fileName);
	}

	public static final File getExtStorageMusicFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_MUSIC, dirName);
	}

	public static final File getExtStorageNotificationsFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_NOTIFICATIONS, dirName, fileName);
	}

	public static final File getExtStorageNotificationsFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_NOTIFICATIONS, dirName);
	}

	public static final File getExtStoragePicturesFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_PICTURES, dirName, fileName);
	}

	public static final File getExtStoragePicturesFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_PICTURES, dirName);
	}

	public static final File getExtStoragePodcastsFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_PODCASTS, dirName, fileName);
	}

	public static final File getExtStoragePodcastsFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_PODCASTS, dirName);
	}

	public static final File getExtStoragePublicFile(final String type, final String dirName, final String fileName) {
		// Only the folders are created; the returned file itself is not created. For example,
		// ("Pictures", "A", "b.avi") gives <external>/Pictures/A/b.avi.
		return new File(getExtStoragePublicFolder(type, dirName), fileName);
	}

	public static final File getExtStoragePublicFolder(final String type) {
		final File path = Environment.getExternalStoragePublicDirectory(type);
		if (!path.exists()) {
			// mkdir creates only the last level and its result is ignored, so the returned path
			// may still not exist.
			path.mkdir();
		}

		return path;
	}

	public static final File getExtStoragePublicFolder(final String type, final String dirName) {
		// dirName is resolved inside the type folder, which is created first by the
		// single-argument overload.
		final File path = new File(getExtStoragePublicFolder(type), dirName);
		if (!path.exists()) {
			path.mkdir();
		}

		return path;
	}

	public static final File getExtStorageRingtonesFile(final String dirName, final String fileName) {
		return getExtStoragePublicFile(Environment.DIRECTORY_RINGTONES, dirName, fileName);
	}

	public static final File getExtStorageRingtonesFolder(final String dirName) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_RINGTONES, dirName);
	}
}
