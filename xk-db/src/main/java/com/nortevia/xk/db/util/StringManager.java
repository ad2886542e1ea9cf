package com.nortevia.xk.db.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the strings of the resource bundle "packageName.bundleName".
 */
public class StringManager {

	private ResourceBundle mBundle = null;

	private StringManager(String pPackageName, String pBundleName) {
		mBundle = ResourceBundle.getBundle(pPackageName + "." + pBundleName);
	}

	public static StringManager getManager(String pPackageName, String pBundleName) {
		return new StringManager(pPackageName, pBundleName);
	}

	/**
	 * @return the string of the key, or null when the bundle lacks it
	 */
	public String getString(String pKey) {
		try {
			return mBundle.getString(pKey);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
