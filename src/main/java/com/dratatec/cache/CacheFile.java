/*
 * Wraps one cache file on disk: constructors resolve the path, optionally under a json, image or
 * text subfolder, and create missing parent directories. Writes replace the file's text, and reads
 * succeed only while isValidFile sees the file as modified within the last five minutes.
 */
package com.dratatec.cache;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CacheFile {

	public static final String FILE_TYPE_JSON = "json";
	public static final String FILE_TYPE_IMAGE = "image";
	public static final String FILE_TYPE_TEXT = "text";

	public enum Type {
		JSON, IMAGE, TEXT
	}

	private File mFile = null;

	// by default vail time is 5 min
	public static final int DEFAULT_VAIL_TIME = 60 * 1000 * 5;

	/**
	 * Puts an underscore before each part, e.g. ("menu", "3") gives "_menu_3".
	 */
	public static String GeneralFileName(CharSequence... name) {
		int count = name.length;
		StringBuffer nameBuffer = new StringBuffer();
		for (int index = 0; index < count; index++) {
			nameBuffer.append("_").append(name[index]);
		}
		return nameBuffer.toString();
	}

	public CacheFile(String filePath) {
		mFile = new File(filePath);
		// getParentFile is null for a bare file name, so no directory is made then; the result of
		// mkdirs is not checked.
		if (mFile.getParentFile() != null && !mFile.getParentFile().exists()) {
			mFile.getParentFile().mkdirs();
		}
	}

	public CacheFile(String fileDir, String fileName) {
		mFile = new File(fileDir, fileName);
		if (mFile.getParentFile() != null && !mFile.getParentFile().exists()) {
			mFile.getParentFile().mkdirs();
		}
	}

	/**
	 * Appends the type folder to the directory, e.g. ("/cache", "list", JSON) resolves to
	 * /cache/json/list.
	 */
	public CacheFile(String fileDir, String fileName, Type fileType) {
		switch (fileType) {
		case JSON:
			fileDir += File.separator + FILE_TYPE_JSON;
			break;
		case IMAGE:
			fileDir += File.separator + FILE_TYPE_IMAGE;
			break;
		case TEXT:
			fileDir += File.separator + FILE_TYPE_TEXT;
			break;

		}
		mFile = new File(fileDir, fileName);
		if (mFile.getParentFile() != null && !mFile.getParentFile().exists()) {
			mFile.getParentFile().mkdirs();
		}
	}

	/**
	 * The text is copied as it is, line breaks included.
	 */
	public void writeToFile(InputStream Stream) throws FileNotFoundException,
			IOException {
		// FileWriter truncates any old content, and the write refreshes lastModified, restarting
		// the five minute window; both readers close in finally, including the caller's stream.
		FileWriter fileWriter = new FileWriter(mFile);
		BufferedReader inputReader = new BufferedReader(new InputStreamReader(
				Stream, "utf-8"));
		char buffer[] = new char[4096];
		int len;
		try {
			while ((len = inputReader.read(buffer)) != -1) {
				fileWriter.write(buffer, 0, len);
			}
		} finally {
			fileWriter.close();
			inputReader.close();
		}
	}

	public void writeToFile(String content) throws FileNotFoundException,
			IOException {
		// A null content writes nothing and leaves any existing file untouched.
		if (content != null) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					content.getBytes());
			this.writeToFile(inputStream);
		}
	}

	/*
	 * return the file input stream for reading
	 */
	public InputStream readFile() throws FileNotFoundException {
		InputStream fileStream = null;
		// Returns null when the file is missing or stale; the caller must close the returned
		// stream.
		if (isValidFile(mFile)) {
			fileStream = new FileInputStream(mFile);
		}

		return fileStream;
	}

	public String readFileToString() {
		// Reads in 4096 character chunks until end of file; null comes back for a missing or stale
		// file or on an IOException.
		if (isValidFile(mFile)) {
			try (FileReader fileReader = new FileReader(mFile)) {
				char buffer[] = new char[4096];
				int len = -1;
				StringBuffer sbFile = new StringBuffer();
				while (true) {
					len = fileReader.read(buffer);
					if (len == -1) {
						break;
					}
					String strFileContent = new String(buffer, 0, len);
					sbFile.append(strFileContent);
				}
				return sbFile.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public File getFile() {
		return mFile;
	}

	public static boolean isValidFile(File file) {
		boolean bValid = false;

		if (file == null || !file.exists()) {
			return bValid;
		}
		long lastModify = file.lastModified();
		long currentTime = System.currentTimeMillis();
		// With the 300000 ms window, a file modified 240000 ms ago is valid while one modified
		// 360000 ms ago is not; a future timestamp also passes since the difference is negative.
		if ((currentTime - lastModify) <= DEFAULT_VAIL_TIME) {
			bValid = true;
		}

		return bValid;
	}
}
