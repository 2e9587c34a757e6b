package com.skt.tcloud.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class StringUtil {

	/**
	 * True for null, empty and whitespace-only text.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Reads the stream to its end as UTF-8 text, or gives null if a read fails.
	 */
	public static String inputStreamToString(InputStream in) {
		byte[] bytes;
		try {
			bytes = Util.inputStreamToBytes(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
