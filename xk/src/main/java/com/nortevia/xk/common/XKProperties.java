/*
 * Process-wide Properties object filled from an XML properties stream. The static string fields
 * give the file name and the keys looked up in it.
 */
package com.nortevia.xk.common;

import java.io.InputStream;
import java.util.Properties;

public class XKProperties extends Properties {
	
	private static final long serialVersionUID = 4693005244686597578L;

	private static XKProperties instance = null;
	
	/**
	 * The first call creates the shared object, and later calls return that same one.
	 */
	public static XKProperties getInstance(){
		if (instance == null) instance = new XKProperties();
		return instance;		
	}
	
	public static String PROPERTY_FILE_NAME = "xk-properties.xml";	
		
	public static String XK_LICENSE_PATH = "xk.license.path";
	
	public static String XK_WRAPPER_PATH = "xk.wrapper.path";
	
	public static String XK_SESSION_VALID_TIME = "xk.session.time";
	
	public static String XK_CERT_LOCATION = "xk.server.certificate";	
	
	public static String XK_CA_LOCATION = "xk.ca.certificate";
	
	public static String XK_KEY_LOCATION = "xk.server.key";
	
	public static String XK_KEY_PASSWORD = "xk.server.keypasssword";
	
	public static String XK_CLIENT_CERT_DN_LIST = "xk.clientdn.list";
	
	public static String XK_TIMESTAMP_INTERVAL = "xk.timestamp.interval";
	
	public static String XK_ENC_ALG_FLAG = "xk.enc.algorithmflag";	
	
	public static String XK_UNPACK_ALLOW_IP = "xk.unpack.allow.ip";
	
	/**
	 * Separator inside the allowed-unpack-host value: "hostA#hostB" lists two hosts.
	 */
	public static String XK_UNPACK_ALLOW_IP_SPLIT_TK = "#";
	
	public static String XK_USE_INDEX_ENCRYPTION = "xk.use.index.encryption";
	
	public static String XK_USE_SECURERANDOM = "xk.use.securerandom";
	
	public static String XK_USE_CIPHER_MODE = "xk.use.cipher.mode";
	
	/**
	 * loadFromXML expects the java.util.Properties XML format. Any failure is printed and
	 * swallowed, so the object keeps whatever it held before and the caller gets no exception.
	 */
	public void load(InputStream path) {		
		try {
			super.loadFromXML(path);
		}catch(Exception ex) {
			System.out.println("Failed datasource Properties file load");
			ex.printStackTrace();
		}
	}
	
	
}
