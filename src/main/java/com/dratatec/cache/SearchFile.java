/*
 * Cache file whose name joins the given parts with underscores.
 */
package com.dratatec.cache;

public class SearchFile extends CacheFile {

	public SearchFile(String fileDir, CharSequence... fileType) {
		super(fileDir, GeneralFileName(fileType));
	}
}
