/*
 * Holds the datasource settings as a Properties map read from an XML properties file. It also
 * defines the file name and the key names used to look them up. A single lazily created instance
 * is shared through getInstance.
 */
package com.nortevia.xk.db.common;

import java.io.InputStream;
import java.util.Properties;

public class DatasourceProperties extends Properties {
	private static final long serialVersionUID = -7748158878982917604L;
			
	private static DatasourceProperties instance = null;

	/**
	 * RepositoryManager opens this name either as a classpath resource or inside a given
	 * directory.
	 */
	public static String PROPERTY_FILE_NAME 		= "datasource-properties.xml";

	public static String REPOSITORY_TYPE			= "repositoryType";
	public static String WAS_TYPE 					= "wasType";
	
	public static String WAS_TYPE_WEBLOGIC = "weblogic";
	public static String WAS_TYPE_TOMCAT = "tomcat";
	public static String WAS_TYPE_JEUS = "jeus";
	public static String WAS_TYPE_NODEJS = "nodejs";
	
	public static String WEBLOGIC_PROVIDER_IP		="namingProviderIP";
	public static String WEBLOGIC_PROVIDER_PORT		="namingProviderPort";
	
	public static String XK_ONE_TIME_SESSION			= "xk.onetime.session";
	public static String XK_USE_DB_SCHEMA				= "xk.use.db.schema";
	public static String XK_DB_SCHEMA					= "xk.db.schema";
	
	/**
	 * Separates several ports inside namingProviderPort, as in "7001#7002".
	 */
	public static String PROVIDER_PORT_SPLIT_TK = "#";
	
	public static DatasourceProperties getInstance() {
        if (instance == null) {
            instance = new DatasourceProperties();
        }
        return instance;
    }

	/**
	 * Reads the Properties XML format. Any failure is printed and swallowed, so callers see only
	 * the entries that did load and must handle missing keys themselves.
	 */
	public void load(InputStream path) {
		try {
			super.loadFromXML(path);
		} catch (Exception ex) {
			System.out.println("Failed datasource Properties file load");
			ex.printStackTrace();
		}
	}
}
