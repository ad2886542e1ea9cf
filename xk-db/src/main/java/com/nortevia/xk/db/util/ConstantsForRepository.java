/*
 * Holds shared constants for the repository code: JDBC type keys, value-type names, table names
 * and the session table's column names. The two table names are not final, so setSchema can
 * qualify them with a schema at runtime.
 */
package com.nortevia.xk.db.util;

/**
 * DATABASE Repository를 위한 공통적 상수정의 클래스<br>
 * 이 클래스는 XKDBM API를 구현하기 위한
 * 여러가지 상수들을 정의하고 있다
 *
 */
public final class ConstantsForRepository {
	
	public static final String RDB_JDBC_TYPE_MYSQL			= "xkmysql";
	public static final String RDB_JDBC_TYPE_ORACLE			= "xkoracle";
	
	/**
	 * Value-type names, of the kind taken as the type argument of the repository interface's
	 * getValueFromResultSet and setValueToStmt.
	 */
	public static final String RDB_TYPE_STRING	= "STRING";
	public static final String RDB_TYPE_INTEGER	= "INTEGER";
	public static final String RDB_TYPE_DATE	= "DATE";
	public static final String RDB_TYPE_BLOB	= "BLOB";
	
	/**
	 * Not final, because setSchema rewrites it in place.
	 */
	public static String RDB_TABLE_SESSION			= "T_XK_SESSION";
	public static String RDB_TABLE_LOG				= "T_XK_SVC_LOG";
	
	public static final String RDB_TABLE_SESSION_COL_SESSION_ID		= "session_id";
	public static final String RDB_TABLE_SESSION_COL_SESSION_KEY		= "session_key";
	public static final String RDB_TABLE_SESSION_COL_ENC_ALG			= "enc_alg";
	public static final String RDB_TABLE_SESSION_COL_CLIENT_CERT		= "client_cert";
	public static final String RDB_TABLE_SESSION_COL_XK_TYPE			= "xk_type";
	public static final String RDB_TABLE_SESSION_COL_XK_INDEX			= "xk_index";
	public static final String RDB_TABLE_SESSION_COL_STATUS				= "status";
	public static final String RDB_TABLE_SESSION_COL_AUTH_DATA			= "auth_data";
	public static final String RDB_TABLE_SESSION_COL_TIMESTAMP			= "time_stamp";
	
	
	public static final String RDB_TABLE_SESSION_COL_PRIVATEKEY		= "private_key";	
	public static final String RDB_TABLE_SESSION_COL_MOD			= "mod_key";	

	/**
	 * Prefixes both table names each time it runs: setSchema("XK") turns T_XK_SESSION into
	 * XK.T_XK_SESSION, and a second call gives XK.XK.T_XK_SESSION.
	 */
	public static void setSchema(String pSchema) {
		RDB_TABLE_LOG = pSchema + "."+ RDB_TABLE_LOG;
		RDB_TABLE_SESSION = pSchema + "."+ RDB_TABLE_SESSION;
	}
	
}
