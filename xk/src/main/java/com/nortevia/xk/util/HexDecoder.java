package com.nortevia.xk.util;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex text to bytes and back.
 */
public class HexDecoder {

	public static String encode(byte[] aData) {
		return Hex.toHexString(aData);
	}

	public static byte[] decode(String aData) {
		return Hex.decode(aData);
	}
}
