/*
 * Disk cache that maps each URI to a file in cacheDir through fileNameGenerator, with an optional
 * reserve directory used only when cacheDir cannot be created. Both save methods copy bytes or a
 * stream to that path with .json appended, but only while StaticParameter.OrSaveJsonView is true;
 * otherwise they write nothing and report success. Size is not bounded, and remove, close and
 * clear do no work.
 */
package com.lanveria.jsontoview.cache.imp;

import com.lanveria.jsontoview.cache.DiskCache;
import com.lanveria.jsontoview.cache.MD5FileName;
import com.solmelor.data.StaticParameter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base disk cache.<br />
 * MD5FileName generator for file names. Cache size <b>unlimited</b>. It does not control the cache size.
 * 
 */
public class BaseDiskCache implements DiskCache {
	/** {@value} */
	public static final String TEMP_IMAGE_POSTFIX = ".json";

	protected File cacheDir;
	/**
	 * Fallback directory for getFile; it stays null unless set from outside this constructor, in
	 * which case getFile has no fallback.
	 */
	protected File reserveCacheDir;

	protected MD5FileName fileNameGenerator;

	public BaseDiskCache(File cacheDir) {
		this.fileNameGenerator = new MD5FileName();
		this.cacheDir = cacheDir;
	}

	@Override
	public File getDirectory() {
		return cacheDir;
	}

	@Override
	public File get(String imageUri) {
		return getFile(imageUri);
	}

	@Override
	public boolean save(String imageUri, byte[] jsonData,
			long downlaodEndTimeMillis) {
		// With the flag off nothing is written and true is returned, so callers cannot tell a
		// skipped save from a completed one.
		if (StaticParameter.OrSaveJsonView) {
			File file = getFile(imageUri);
			File tempJsonFile = new File(file.getAbsolutePath()+TEMP_IMAGE_POSTFIX);
			boolean loaded = true;
			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(tempJsonFile));
				os.write(jsonData);
			} catch (Exception e) {
				e.printStackTrace();
				loaded = false;
				// The partly written file is removed on failure so no truncated file stays behind.
				tempJsonFile.delete();
			} finally {
				// Stamps the file with the caller's download end time rather than the write time.
				tempJsonFile.setLastModified(downlaodEndTimeMillis);
				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return loaded;
		}
		return true;
	}

	@Override
	public boolean save1(String imageUri, InputStream jsonData) {
		if (StaticParameter.OrSaveJsonView) {
			File file = getFile(imageUri);
			File tempJsonFile = new File(file.getAbsolutePath()+TEMP_IMAGE_POSTFIX);
			boolean loaded = true;
			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(tempJsonFile));
				new BufferedInputStream(jsonData);
				int len;
				byte[] buffer = new byte[1024*1]; 
				// Copies in 1024-byte chunks until the source returns -1.
				while((len=jsonData.read(buffer))!=-1) {
					os.write(buffer, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				loaded = false;
				tempJsonFile.delete();
			} finally {
				try {
					// This closes the caller's stream too, so jsonData must not be reused after
					// save1 returns.
					if(jsonData != null)
						jsonData.close();
					if (os != null)
						os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return loaded;
		}
		return true;
	}

	@Override
	public boolean remove(String imageUri) {
		// Always reports false; no file is deleted.
		return false;
	}

	@Override
	public void close() {
		// Nothing to do
	}

	@Override
	public void clear() {
		// Nothing to do
	}

	protected File getFile(String imageUri) {
		String fileName = fileNameGenerator.generate(imageUri);
		File dir = cacheDir;
		// Falls back only when cacheDir is missing and cannot be created and the reserve directory
		// exists or can be made.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if (reserveCacheDir != null
					&& (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
				dir = reserveCacheDir;
			}
		}
		// If both directories fail, the path still points into cacheDir, and a later write there
		// fails inside the save method's catch block.
		return new File(dir, fileName);
	}

	public static void deleteFilesByDirectory(File directory) {  
        if (directory != null && directory.exists() && directory.isDirectory()) {  
            // Only direct children are removed; File.delete removes a subdirectory only when it is
            // empty, and each result is ignored.
            for (File item : directory.listFiles()) {  
                item.delete();  
            }  
        }  
    }
	
}
