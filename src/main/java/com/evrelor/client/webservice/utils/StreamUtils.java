/*
 * Reads a whole input stream in 2048-byte chunks and decodes all the bytes at once as UTF-8, so
 * multi-byte characters split across chunks stay intact. The caller closes the stream.
 */
package com.evrelor.client.webservice.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamUtils {
	public static String readResponse(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[2048];

		while ((nRead = is.read(data, 0, data.length)) >= 0) {
			buffer.write(data, 0, nRead);
		}

		return new String(buffer.toByteArray(), "UTF-8");
	}
}
