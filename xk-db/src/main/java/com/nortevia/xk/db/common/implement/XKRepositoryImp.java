/*
 * Stores and consumes rows of a session table over JDBC: a hello session is inserted, checked for
 * duplicates, read back, updated with session key and keypad data, and finally unpacked. Each
 * method builds parameterized SQL alongside two parallel lists, one of type tags and one of
 * values, opens a connection from the RepositoryManager singleton and hands it the SQL and lists
 * through doQuery or doUpdate. unpack and encryptUnpack compare the stored auth_data with the
 * caller's before returning keypad fields. They delete the row only when the manager's
 * mOneTimeSession flag is set. Result sets, statements and connections are closed in finally
 * blocks, and close errors are ignored.
 */
package com.nortevia.xk.db.common.implement;

import com.nortevia.xk.db.common.HelloSessionSet;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;
import com.nortevia.xk.db.util.ConstantsForRepository;
import com.nortevia.xk.db.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type tags STRING, INTEGER and DATE are the only ones accepted by getValueFromResultSet and
 * setValueToStmt, and every query method here builds its type list from those same tags.
 */
public class XKRepositoryImp implements XKRepositoryInterface {
	
	/**
	 * Built from getClass(), so a subclass logs under its own class name rather than this one.
	 */
	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Calls getInstance only for its side effect; the returned manager is not kept, and every
	 * method fetches it again when it needs it.
	 */
	public XKRepositoryImp() {
		RepositoryManager.getInstance();
	}
	
	/**
	 * Any RepositoryException raised while the manager loads from the given properties path
	 * propagates out of this constructor.
	 */
	public XKRepositoryImp(String aPropertiesPath) throws RepositoryException {
		RepositoryManager.getInstance(aPropertiesPath);
	}
	
	@Override
	public String getValueFromResultSet(ResultSet rset, String type, String col_name) throws RepositoryException, SQLException {
		
		// Turns a column into a string according to the tag; an unknown tag falls through to the
		// 50005 exception below.
		if(type.equals("STRING")) {
			return rset.getString(col_name);
		} else if(type.equals("INTEGER")) {
			// getInt returns 0 for an SQL NULL, so a NULL column comes back as "0"; a stored 42
			// comes back as "42".
			int num = rset.getInt(col_name);
			return (""+ num);
		} else if(type.equals("DATE")) {
			Date date = rset.getDate(col_name);
			return Utils.getStringDate(date);
		}
		
		// The unrecognized tag is appended to the message, so "LONG" yields the 50005 message
		// followed by LONG.
		throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50005, RepositoryException.REPOSITORY_EX_CODE_50005_MESSAGE+type, new Exception());
	}
	
	@Override
	public void setValueToStmt(PreparedStatement stmt, int index, Object type, Object value) throws RepositoryException, SQLException {
		
		// Strings are compared with equals, so type must be a String tag; the value is cast to the
		// Java type that matches the tag.
		if(type.equals("STRING")) {
			stmt.setString(index, (String)value);
		} else if(type.equals("INTEGER")) {
			// The value must be an Integer, which is why addHelloSession passes
			// Integer.valueOf(enc_alg) and updateServiceSession autoboxes its int arguments.
			stmt.setInt(index, (Integer)value);
		} else if(type.equals("DATE")) {
			stmt.setDate(index, (java.sql.Date)Utils.getDateFromString((String)value));
		} else {
			// Unknown tags fail here, before any parameter is bound for that index.
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50005, RepositoryException.REPOSITORY_EX_CODE_50005_MESSAGE+type, new Exception());
		}
	}
	
	@Override
	public boolean checkDuplicateSessionid(String sessionid) throws RepositoryException {
	
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlQuery = null;
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		// Every path that reaches the return sets this from rset.next(); any failure throws
		// instead of returning.
		boolean duplicated = true;
		
		// ---------------------------------------
		// [condition check]
		// ---------------------------------------
		if(sessionid == null || sessionid.equals(""))
		{
			// The check sits outside the try, so the 50001 exception reaches the caller directly
			// and is not rewrapped as 50003.
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50001, RepositoryException.REPOSITORY_EX_CODE_50001_MESSAGE + "sessionid", new Exception());
		}
		
		try {
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			
			// preparing statement
			sqlQuery = new StringBuilder().append("SELECT 1")
										  .append(" FROM ").append(ConstantsForRepository.RDB_TABLE_SESSION)
										  .append(" WHERE ").append("session_id")
										  .append("=? ").toString();
			
			// Entry i of type and value describes the i-th question mark, so this single pair
			// binds the session_id placeholder.
			type.add("STRING");
			value.add(sessionid);
			
			// --- do query ---			
			conn = RepositoryManager.getInstance().open();
			// The ResultSet stays open until the finally block, so rset.next() below still reads
			// from the live connection.
			rset = RepositoryManager.getInstance().doQuery(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);
			
			// SELECT 1 only tests existence: any matching row, even more than one, counts as a
			// duplicate.
			if(rset.next())
			{
				duplicated = true;
			}else{
				duplicated = false;
			}
			
		} catch (SQLException ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch(Exception ex) {
			
			// Catches everything else, including a RepositoryException raised by the manager, and
			// rewraps it with code 50003.
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50003, RepositoryException.REPOSITORY_EX_CODE_50003_MESSAGE, ex);
			
		} finally {
			
			// Closing runs result set, statement, then connection, and each close error is
			// swallowed so the later closes still run.
			if(rset != null) {try {rset.close();} catch (SQLException e) {}}
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();} catch (SQLException e) {}}
		}
		
		return duplicated;
	}
	
	@Override
	public void addHelloSession(String sessionid, int enc_alg, String aClientCert, String auth_data) throws RepositoryException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlQuery = null;
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		try {
		
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			// preparing statement
			
			StringBuffer sqlTemp  = new StringBuffer();
			// Column names go into sqlTemp and placeholders into sqlTemp2, each with matching
			// commas, so the two stay the same length in items.
			StringBuffer sqlTemp2 = new StringBuffer();
			
			sqlTemp.append("INSERT INTO " + ConstantsForRepository.RDB_TABLE_SESSION + " (");
			sqlTemp2.append(") values (");
			
			sqlTemp.append("session_id");
			sqlTemp2.append("?");
			type.add("STRING");
			value.add(sessionid);
			
			sqlTemp.append(",");
			sqlTemp2.append(",");
			sqlTemp.append("enc_alg");
			sqlTemp2.append("?");
			type.add("INTEGER");
			// Boxed explicitly so setValueToStmt's Integer cast succeeds for the INTEGER tag.
			value.add(Integer.valueOf(enc_alg));
			
			sqlTemp.append(",");
			sqlTemp2.append(",");
			sqlTemp.append("client_cert");
			sqlTemp2.append("?");
			type.add("STRING");
			value.add(aClientCert);
			
			sqlTemp.append(",");
			sqlTemp2.append(",");
			sqlTemp.append("auth_data");
			sqlTemp2.append("?");
			type.add("STRING");
			value.add(auth_data);
			
			sqlTemp2.append(")");
			// Gives INSERT INTO <table> (session_id,enc_alg,client_cert,auth_data) values
			// (?,?,?,?) with four bound values in that order.
			sqlQuery = sqlTemp.toString() + sqlTemp2.toString();
			
			
			// --- do update ---
			conn = RepositoryManager.getInstance().open();
			// None of the four values is checked here; each goes to the statement as given.
			RepositoryManager.getInstance().doUpdate(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);
			
		} catch (SQLException ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch(Exception ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50003, RepositoryException.REPOSITORY_EX_CODE_50003_MESSAGE, ex);
			
		} finally {
			
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();}  catch (SQLException e) {}}
		}
	}
	
	@Override
	public HelloSessionSet getHelloSession(String sessionid) throws RepositoryException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlQuery = null;
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		// Stays null when no row matches, so callers get null rather than an exception for an
		// unknown session id.
		HelloSessionSet aHelloSessionSet = null;
		
		// ---------------------------------------
		// [condition check]
		// ---------------------------------------
		if(sessionid == null || sessionid.equals(""))
		{
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50001, RepositoryException.REPOSITORY_EX_CODE_50001_MESSAGE + "sessionid", new Exception());
		}
		
		try {
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			
			// preparing statement
			sqlQuery = new StringBuilder().append("SELECT ")
										  .append("enc_alg"+",")
										  .append("client_cert"+",")
										  .append("auth_data")
										  .append(" FROM ")
										  .append(ConstantsForRepository.RDB_TABLE_SESSION)
										  .append(" WHERE ").append("session_id")
										  .append("=? ")
					.toString();
			
			type.add("STRING");
			value.add(sessionid);
					
			conn = RepositoryManager.getInstance().open();
			rset = RepositoryManager.getInstance().doQuery(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);
			
			// get results from rset
			if(rset.next())
			{
				// Only the first matching row is read; columns are fetched by name, so the order
				// in the SELECT list does not matter.
				aHelloSessionSet = new HelloSessionSet(rset.getInt("enc_alg"),
													   rset.getString("client_cert"),
													   rset.getString("auth_data"));				
			}
			
		} catch (SQLException ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch(Exception ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50003, RepositoryException.REPOSITORY_EX_CODE_50003_MESSAGE, ex);
			
		} finally {
			
			if(rset != null) {try {rset.close();} catch (SQLException e) {}}
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();} catch (SQLException e) {}}
		}
		
		return aHelloSessionSet;
	}
	
	@Override
	public void deleteSession(String sessionid) throws RepositoryException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlQuery = null;
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		// ---------------------------------------
		// [condition check]
		// ---------------------------------------
		if(sessionid == null || sessionid.equals(""))
		{
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50001, RepositoryException.REPOSITORY_EX_CODE_50001_MESSAGE + "userid", new Exception());
		}
		
		try {
			
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			// preparing statement
			sqlQuery = new StringBuilder().append("DELETE FROM ")
										  .append(ConstantsForRepository.RDB_TABLE_SESSION)
										  .append(" WHERE ").append("session_id")
										  .append("=? ")
					.toString();
			
			type.add("STRING");
			value.add(sessionid);
			
			// --- do update ---
			conn = RepositoryManager.getInstance().open();
			RepositoryManager.getInstance().doUpdate(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);
			
		} catch (SQLException ex) {
			
			// The stack trace is printed before wrapping, so this method reports each failure both
			// on standard error and through the thrown exception.
			ex.printStackTrace();
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch(Exception ex) {
			
			ex.printStackTrace();
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50003, RepositoryException.REPOSITORY_EX_CODE_50003_MESSAGE, ex);
			
		} finally {
			
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();} catch (SQLException e) {}}
		}
	}
	
	@Override
	public void updateServiceSession(String sessionid
								   , String aSessionKey
								   , String keypad_type
								   , String keypad_index
								   , String auth_data
								   , int aD
								   , int aN) throws RepositoryException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		String sqlQuery = null;	
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		try {
		
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			// preparing statement
			
			StringBuffer sqlTemp  = new StringBuffer();
			
			// Produces UPDATE <table> SET session_key=? ,xk_type=? ,xk_index=? ,auth_data=?
			// ,private_key=? ,mod_key=? WHERE session_id=? with seven bound values.
			sqlTemp.append("UPDATE " + ConstantsForRepository.RDB_TABLE_SESSION + " SET ");
			
			sqlTemp.append("session_key"+"=? ");
			type.add("STRING");
			value.add(aSessionKey);
			
			sqlTemp.append(",").append("xk_type"+"=? ");
			type.add("STRING");
			value.add(keypad_type);
			
			sqlTemp.append(",").append("xk_index"+"=? ");
			type.add("STRING");
			value.add(keypad_index);
			
			sqlTemp.append(",").append("auth_data"+"=? ");
			type.add("STRING");
			value.add(auth_data);
			
			sqlTemp.append(",").append("private_key"+"=? ");
			type.add("INTEGER");
			// aD and aN are autoboxed to Integer to match the INTEGER tag and are written to the
			// private_key and mod_key columns.
			value.add(aD);
			
			sqlTemp.append(",").append("mod_key"+"=? ");
			type.add("INTEGER");
			value.add(aN);
			
			// No comma goes before WHERE; the trailing space in the previous "=? " is what
			// separates it from the last assignment.
			sqlTemp.append("WHERE ").append("session_id"+"=? ");
			type.add("STRING");
			value.add(sessionid);
			
			sqlQuery = sqlTemp.toString();
			
			// --- do update ---
			conn = RepositoryManager.getInstance().open();
			RepositoryManager.getInstance().doUpdate(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);

		} catch (SQLException ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch (RepositoryException ex) {
			
			// A RepositoryException is rethrown unchanged, and other runtime exceptions are not
			// caught, so unlike the insert and lookups nothing is rewrapped as 50003.
			throw ex;
			
		} finally {
			
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();} catch (SQLException e) {}}
		}
	}
	
	/**
	 * Same statement as the seven-argument overload without private_key and mod_key, so those
	 * columns keep whatever values they already hold.
	 */
	@Override
	public void updateServiceSession(String sessionid, String aSessionKey, String keypad_type, String keypad_index, String auth_data) throws RepositoryException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		String sqlQuery = null;
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		try {
			
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			// preparing statement
			
			StringBuffer sqlTemp  = new StringBuffer();
			
			sqlTemp.append("UPDATE " + ConstantsForRepository.RDB_TABLE_SESSION + " SET ");
			
			sqlTemp.append("session_key"+"=? ");
			type.add("STRING");
			value.add(aSessionKey);
			
			sqlTemp.append(",").append("xk_type"+"=? ");
			type.add("STRING");
			value.add(keypad_type);
			
			sqlTemp.append(",").append("xk_index"+"=? ");
			type.add("STRING");
			value.add(keypad_index);
			
			sqlTemp.append(",").append("auth_data"+"=? ");
			type.add("STRING");
			value.add(auth_data);
			
			sqlTemp.append("WHERE ").append("session_id"+"=? ");
			type.add("STRING");
			value.add(sessionid);
			
			sqlQuery = sqlTemp.toString();
			
			// --- do update ---
			conn = RepositoryManager.getInstance().open();
			RepositoryManager.getInstance().doUpdate(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);

		} catch (SQLException ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch (RepositoryException ex) {
			
			throw ex;
			
		} finally {
			
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();} catch (SQLException e) {}}
		}
	}
	
	@Override
	public String[] unpack(String sessionid, String auth_data) throws RepositoryException {
	
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		String sqlQuery = null;
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		String aAuth_data = null;
		String aKeyIndex = null;
		String aIndexType = null;
		boolean noData = false;
		
		try {
			
			// ---------------------------------------
			// [condition check]
			// ---------------------------------------
			if(sessionid == null || sessionid.equals(""))
			{
				// This check is inside the try, so its exception passes through the
				// RepositoryException catch and the finally block while conn is still null.
				throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50001, RepositoryException.REPOSITORY_EX_CODE_50001_MESSAGE + "sessionid", new Exception());
			}
			if(auth_data == null || auth_data.equals(""))
			{
				throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50001, RepositoryException.REPOSITORY_EX_CODE_50001_MESSAGE + "auth_data", new Exception());
			}
			
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			
			// preparing statement
			sqlQuery = new StringBuilder().append("SELECT ")
										  .append("xk_index"+",")
										  .append("xk_type"+",")
										  .append("auth_data")
										  .append(" FROM ")
										  .append(ConstantsForRepository.RDB_TABLE_SESSION)
										  .append(" WHERE ").append("session_id")
										  .append("=? ")
					.toString();
			
			type.add("STRING");
			value.add(sessionid);
			
			// --- do query ---
			conn = RepositoryManager.getInstance().open();
			rset = RepositoryManager.getInstance().doQuery(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);
			
			// get results
			if(rset.next())
			{
				// The stored value must equal the caller's auth_data exactly; a mismatch throws
				// before any delete, so the row survives a failed attempt.
				aAuth_data = rset.getString("auth_data");
				
				//db auth_data and input auth_data check
				if(!aAuth_data.equals(auth_data))
				{
					throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50007, RepositoryException.REPOSITORY_EX_CODE_50007_MESSAGE + "auth_data");
				}
				
				// The lists are cleared so the DELETE binds only the session_id value instead of
				// carrying over the SELECT's entry.
				type.clear();
				value.clear();
				
				//inquiry aKeyIndex and aIndexType
				aKeyIndex  = rset.getString("xk_index");
				// Both columns are read from the current row before the DELETE runs on the same
				// connection.
				aIndexType = rset.getString("xk_type");
				
				// deleting a record
				sqlQuery = new StringBuilder().append("DELETE FROM ")
											  .append(ConstantsForRepository.RDB_TABLE_SESSION)
											  .append(" WHERE ").append("session_id")
											  .append("=? ")
							.toString();
				
				// The row is deleted only when mOneTimeSession is set; otherwise it stays, and a
				// second unpack with the same id and auth_data succeeds again.
				type.add("STRING");
				value.add(sessionid);
				
				// --- for "one time session" policy ---
				if(RepositoryManager.getInstance().mOneTimeSession) {
				
					// --- do update ---
					RepositoryManager.getInstance().doUpdate(conn, pstmt, this, sqlQuery, type, value);
					LoggingTransaction(sqlQuery,type,value);
				}
			} else {
				// The flag defers the 50006 error until after the finally block, so the resources
				// are closed before it is thrown.
				noData = true;
			}
			
		} catch (SQLException ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch (RepositoryException ex) {
	
			throw ex;
			
		} finally {
			
			if(rset != null) {try {rset.close();} catch (SQLException e) {}}
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();} catch (SQLException e) {}}
		}
		
		if(noData) {
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50006, RepositoryException.REPOSITORY_EX_CODE_50006_MESSAGE + "sessionid [" + sessionid + "]", new Exception());
		}
		
		// Element 0 is xk_index and element 1 is xk_type; either may be null if the column holds
		// SQL NULL.
		return new String[]{aKeyIndex,aIndexType};
	}
	
	/**
	 * Works like unpack, with the same auth check, the same delete under the one-time policy and
	 * the same 50006 error when no row matches, but also returns private_key and mod_key.
	 */
	@Override
	public String[] encryptUnpack(String sessionid, String auth_data) throws RepositoryException {
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		String sqlQuery = null;
		ArrayList<Object> type = new ArrayList<Object>();
		ArrayList<Object> value = new ArrayList<Object>();
		
		String aAuth_data = null;
		String aKeyIndex = null;
		String aIndexType = null;
		boolean noData = false;
		int aD = 0;
		int aN = 0;
		
		try {
			
			// ---------------------------------------
			// [condition check]
			// ---------------------------------------
			if(sessionid == null || sessionid.equals(""))
			{
				throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50001, RepositoryException.REPOSITORY_EX_CODE_50001_MESSAGE + "sessionid", new Exception());
			}
			if(auth_data == null || auth_data.equals(""))
			{
				throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50001, RepositoryException.REPOSITORY_EX_CODE_50001_MESSAGE + "auth_data", new Exception());
			}
			
			// ---------------------------------------
			// [processing]
			// ---------------------------------------
			
			// preparing statement
			sqlQuery = new StringBuilder().append("SELECT ")
										  .append("xk_index"+",")
										  .append("xk_type"+",")
										  .append("private_key"+",")
										  .append("mod_key"+",")
										  .append("auth_data")
										  .append(" FROM ")
										  .append(ConstantsForRepository.RDB_TABLE_SESSION)
										  .append(" WHERE ").append("session_id")
										  .append("=? ")
					.toString();
			
			type.add("STRING");
			value.add(sessionid);
			
			// --- do query ---
			conn = RepositoryManager.getInstance().open();
			rset = RepositoryManager.getInstance().doQuery(conn, pstmt, this, sqlQuery, type, value);
			LoggingTransaction(sqlQuery,type,value);
			
			// get results
			if(rset.next())
			{
				aAuth_data = rset.getString("auth_data");
				
				//db auth_data and input auth_data check
				if(!aAuth_data.equals(auth_data))
				{
					throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50007, RepositoryException.REPOSITORY_EX_CODE_50007_MESSAGE + "auth_data");
				}
				
				type.clear();
				value.clear();
				
				//inquiry aKeyIndex, aIndexType, aD, aN
				aKeyIndex  = rset.getString("xk_index");
				aIndexType = rset.getString("xk_type");
				// getInt maps an SQL NULL to 0, so a missing private_key or mod_key is returned as
				// "0".
				aD = rset.getInt("private_key");
				aN = rset.getInt("mod_key");
				
				// deleting a record
				sqlQuery = new StringBuilder().append("DELETE FROM ")
											  .append(ConstantsForRepository.RDB_TABLE_SESSION)
											  .append(" WHERE ").append("session_id")
											  .append("=? ")
							.toString();
				
				type.add("STRING");
				value.add(sessionid);
				
				// --- for "one time session" policy ---
				if(RepositoryManager.getInstance().mOneTimeSession) {
				
					// --- do update ---
					RepositoryManager.getInstance().doUpdate(conn, pstmt, this, sqlQuery, type, value);
					LoggingTransaction(sqlQuery,type,value);
				}
			} else {
				noData = true;
			}
			
		} catch (SQLException ex) {
			
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50002, RepositoryException.REPOSITORY_EX_CODE_50002_MESSAGE+sqlQuery, ex);
			
		} catch (RepositoryException ex) {
	
			throw ex;
			
		} finally {
			
			if(rset != null) {try {rset.close();} catch (SQLException e) {}}
			if(pstmt != null) {try {pstmt.close();} catch (SQLException e) {}}
			if(conn  != null) {try {conn.close();} catch (SQLException e) {}}
		}
		
		if(noData) {
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50006, RepositoryException.REPOSITORY_EX_CODE_50006_MESSAGE + "sessionid [" + sessionid + "]", new Exception());
		}
				
		// Array order is xk_index, xk_type, private_key, mod_key; for example, stored integers 17
		// and 3233 become "17" and "3233".
		return new String[]{aKeyIndex,aIndexType,Integer.toString(aD),Integer.toString(aN)};
	}
	
	// bound values hold session keys and auth data, so only their types are logged
	private void LoggingTransaction(String sqlQuery, ArrayList<Object> type, ArrayList<Object> value)
	{
		// Logged at debug level, one line for the SQL and then one per bound parameter in bind
		// order, so an insert logs STRING, INTEGER, STRING, STRING.
		mLogger.debug("--- sqlQuery : "+sqlQuery);
		for(int i=0 ; i<type.size() ; i++)
			mLogger.debug("--- type : [" + type.get(i) +" ]");
	}
}
