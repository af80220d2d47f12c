/*
 * Copies all bytes from an input stream to an output stream in 16 KB chunks, optionally flushing
 * after each chunk; neither stream is closed.
 */
package com.lanveria.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams {
	private static final int BUFFER_SIZE = 16384;

	public static void copy(InputStream in, OutputStream out) throws IOException {
		copy(in, out, false);
	}
	
	public static void copy(InputStream in, OutputStream out, boolean flush) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		while(true) {
			int count = in.read(buf);
			if(count <= 0) break;
			out.write(buf, 0, count);
			if(flush)
				out.flush();
		}
	}
}
