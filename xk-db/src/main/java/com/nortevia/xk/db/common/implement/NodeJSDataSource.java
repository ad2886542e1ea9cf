/*
 * Opens a fresh JDBC connection through DriverManager on each call, using a URL and credentials
 * fixed at construction. The driver must already be registered.
 */
package com.nortevia.xk.db.common.implement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class NodeJSDataSource {
	
	String mURL = null;
	String mUser = null;
	String mPassword = null;
	
	public NodeJSDataSource(String pURL, String pUser, String pPassword) {
		mURL = pURL;
		mUser = pUser;
		mPassword = pPassword;
	}

	public Connection getConnection() {
		Connection aConnection = null;
		try {
			aConnection = DriverManager.getConnection(mURL, mUser, mPassword);
		} catch (SQLException e) {
			// The error is only printed, so a failed call returns null.
			e.printStackTrace();
		}
		return aConnection;
	}
}
