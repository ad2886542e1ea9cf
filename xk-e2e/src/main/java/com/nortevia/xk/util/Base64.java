package com.nortevia.xk.util;

/**
 * Standard Base64 (padded, no line breaks), shared by the E2E client and the server.
 */
public class Base64 {

	public static String encode(byte[] aData) {
		return java.util.Base64.getEncoder().encodeToString(aData);
	}

	public static byte[] decode(String aData) {
		return java.util.Base64.getDecoder().decode(aData);
	}
}
