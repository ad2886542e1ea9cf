/*
 * Names the XML properties file and the keys for the JDBC URL, driver class, user and password
 * used when the WAS type is nodejs. RepositoryManager reads them through getInstance and turns
 * them into a NodeJSDataSource.
 */
package com.nortevia.xk.db.common;

import java.io.InputStream;
import java.util.Properties;

public class NodeJSProperties extends Properties {
	private static final long serialVersionUID = -774815887898291760L;
			
	private static DatasourceProperties instance = null;

	public static String NODEJS_PROPERTY_FILE_NAME = "nodejs-properties.xml";

	public static String NODEJS_DB_URL = "nodejs.db.url";
	public static String NODEJS_JDBC_DRIVER = "nodejs.jdbc.driver";
	public static String NODEJS_DB_USER = "nodejs.db.user";
	public static String NODEJS_DB_PASSWORD = "nodejs.db.password";
	
	/**
	 * Creates its object lazily in this class's own static field, so it is separate from the one
	 * DatasourceProperties.getInstance returns.
	 */
	public static DatasourceProperties getInstance() {
        if (instance == null) {
            instance = new DatasourceProperties();
        }
        return instance;
    }

	public void load(InputStream path) {
		try {
			super.loadFromXML(path);
		} catch (Exception ex) {
			System.out.println("Failed NodeJS datasource Properties file load");
			ex.printStackTrace();
		}
	}
}
