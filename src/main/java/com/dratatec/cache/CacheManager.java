package com.dratatec.cache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CacheManager {

	private CacheFile mFile = null;

	/**
	 * Every call forwards to this file, so it must be non-null before any read or write.
	 */
	public CacheManager(CacheFile file) {
		mFile = file;
	}

	/**
	 * Later reads and writes go to the new file.
	 */
	public void setFile(CacheFile file) {
		mFile = file;
	}

	public void write(InputStream Stream) throws FileNotFoundException,
			IOException {
		mFile.writeToFile(Stream);
	}

	public void write(String content) throws FileNotFoundException, IOException {
		mFile.writeToFile(content);
	}

	/*
	 * if the file exists and is still valid, return a stream over it, else return null
	 */
	public InputStream read() throws FileNotFoundException, IOException {
		return mFile.readFile();
	}
}
