/*
 * Persists objects as Gson JSON in per-account files under the storage path, in
 * persistence/<current account mobile>/. Saving serializes the object, then writeFile overwrites
 * the named file. Loading reads the whole file back and deserializes it, returning null when the
 * file is absent, unreadable or empty. Both directions resolve the directory from the current
 * account at call time, so a current account must exist, and the same file name maps to a
 * different file after the account changes.
 */
package com.brivavik.cloudoor.util;

import android.text.TextUtils;

import com.brivavik.cloudoor.database.dao.AccountDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class FilePersistence {

	public static boolean saveObject(Object object, Class type,
			String persistenceFileName) {
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(object, type);
		boolean saveSuccess = writeFile(json, persistenceFileName);
		return saveSuccess;
	}

	public static Object loadObject(Class type, String persistenceFileName) {
		String json = readFile(persistenceFileName);
		if (!TextUtils.isEmpty(json)) {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			Object result = gson.fromJson(json, type);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * The Type overload accepts a generic type such as a parameterized list, which a Class cannot
	 * express.
	 */
	public static boolean saveObject(Object object, Type type,
			String persistenceFileName) {
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String json = gson.toJson(object, type);
		boolean saveSuccess = writeFile(json, persistenceFileName);
		return saveSuccess;
	}

	public static Object loadObject(Type type, String persistenceFileName) {
		String json = readFile(persistenceFileName);
		if (!TextUtils.isEmpty(json)) {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			Object result = gson.fromJson(json, type);
			return result;
		} else {
			return null;
		}
	}

	public static String loadString(String persistenceFileName) {
		return readFile(persistenceFileName);
	}

	private static boolean writeFile(String content, String persistenceFileName) {
		boolean writeSuccess = false;
		// Uses the platform default charset, matching new String(buffer) in readFile.
		byte[] contentBytes = content.getBytes(); // do not specify encoding
		String path = DeviceInfo.getStoragePath() + "/persistence/"
				+ AccountDao.getInstance().getCurrentAccount().mobile;
		File directory = new File(path);
		// Creates only the persistence directory itself, with mkdir. The isDirectory checks accept
		// a directory that exists by the time mkdir fails.
		if ((directory.getParentFile().exists() || directory.getParentFile()
				.mkdir()) || directory.getParentFile().isDirectory()) {
			if (directory.exists() || directory.mkdir()
					|| directory.isDirectory()) {
				File persistenceFile = new File(directory.getAbsolutePath(),
						persistenceFileName);
				FileOutputStream fos = null;
				try {
					// false means the file is truncated and replaced rather than appended to.
					fos = new FileOutputStream(persistenceFile, false);
					fos.write(contentBytes);
					writeSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return writeSuccess;
	}

	private static String readFile(String persistenceFileName) {
		String fileContent = null;
		String path = DeviceInfo.getStoragePath() + "/persistence/"
				+ AccountDao.getInstance().getCurrentAccount().mobile;
		File persistenceFile = new File(path, persistenceFileName);
		if (persistenceFile.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(persistenceFile);
				// The buffer is sized from available() on the freshly opened file. The result
				// stays null if the file does not exist or reading throws.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				fileContent = new String(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return fileContent;
	}
}
