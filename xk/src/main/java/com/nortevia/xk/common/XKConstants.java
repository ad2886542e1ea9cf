/*
 * Holds process-wide static settings and tables, plus fixed keypad key tables. Tests read them
 * after the server starts. Only SESSION_INDEX_TABLE is a concurrent map; the other fields are
 * plain public statics. ENCAlgorithm draws one entry of algorithmList at random, and each pad
 * array holds one single-character string per key.
 */
package com.nortevia.xk.common;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings read at start, shared state and the keypad tables.
 */
public class XKConstants {

	/**
	 * Stays 0 until startup sets it; the tests expect 600 from the default settings.
	 */
	public static int SESSION_VALIDTIME = 0;							// seconds a session lives

	public static int TIMESTAMPINTERVAL = 10;							// seconds a request timestamp is valid

	public static boolean XKCIPHER_MODE = false;

	public static boolean INITIALIZED = false;

	public static String CLIENT_DN_LIST = null;

	public static List<String> UNPACK_ALLOW_IP = new ArrayList<String>();

	public static Map<String, String> SESSION_INDEX_TABLE = new ConcurrentHashMap<String, String>();

	public static class XKCipher {

		public static String WRAPPER_PATH = null;

		public static Class<?> WRAPPERCLASS = null;

		public static Object INSTANCE = null;
	}

	public static class ENCAlgorithm {

		private static final SecureRandom mRandom = new SecureRandom();

		public static List<Integer> algorithmList = new ArrayList<Integer>();

		public static int getRandomEncAlgorithm() {
			// If algorithmList is empty, nextInt(0) throws IllegalArgumentException, so the list
			// must be filled before the first call.
			return algorithmList.get(mRandom.nextInt(algorithmList.size()));
		}
	}

	private static final String QWERTY_KEYS = "`1234567890-=qwertyuiop[]\\asdfghjkl;'zxcvbnm,./"
			+ "~!@#$%^&*()_+QWERTYUIOP{}|ASDFGHJKL:\"ZXCVBNM<>?";

	public static final String[] NUMPAD = keys("0123456789");

	public static final String[] LETTER_L_PAD = keys("abcdefghijklmnopqrstuvwxyz");

	public static final String[] LETTER_U_PAD = keys("ABCDEFGHIJKLMNOPQRSTUVWXYZ");

	public static final String[] LETTERPAD = keys("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

	public static final String[] QWERTYPAD = keys(QWERTY_KEYS);

	public static final String[] QWERTYPAD_SMART_PAD = keys("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");

	/**
	 * Holds the same 94 keys as QWERTYPAD plus a trailing space key, 95 in all.
	 */
	public static final String[] QWERTYPAD_NEW = keys(QWERTY_KEYS + " ");

	// one key a character
	private static String[] keys(String aKeys) {
		// Since Java 8, split("") gives no leading empty entry, so "0123456789" yields ten keys.
		// Escaped characters such as backslash and quote count as one key each.
		return aKeys.split("");
	}
}
