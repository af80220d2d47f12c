package com.lanveria.jsontoview.cache;

import java.io.File;
import java.io.InputStream;

/**
 * A file cache of downloaded layout files, by their address.
 */
public interface DiskCache {

	File getDirectory();

	File get(String uri);

	/**
	 * save and save1 write the same kind of entry, one from bytes, one from a stream.
	 */
	boolean save(String uri, byte[] data, long lastModified);

	boolean save1(String uri, InputStream data);

	boolean remove(String uri);

	void close();

	void clear();
}
