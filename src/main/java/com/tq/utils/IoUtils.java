/*
 * Small stream helpers: closing without reporting errors and copying one stream into another.
 */
package com.tq.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO工具
 */
public final class IoUtils {

	/**
	 * 静默关闭对象
	 */
	public static void closeQuietly(Closeable c) {
		// Every exception is swallowed, including the NullPointerException thrown for a null
		// argument.
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 读写流，此方法不会关闭输入，输出流
	 * 
	 * @param is
	 *            输入流
	 * @param os
	 *            输出流
	 * @throws IOException
	 */
	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		final int bufSize = 8192;
		byte[] data = new byte[bufSize];
		int size;
		// Copies 8192-byte chunks until read returns -1; neither stream is flushed or closed.
		while ((size = is.read(data, 0, bufSize)) != -1) {
			os.write(data, 0, size);
		}
	}
}
