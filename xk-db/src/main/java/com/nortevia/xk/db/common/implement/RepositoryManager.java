/*
 * Process-wide gateway that turns the datasource properties into database connections and runs
 * parameterized statements. The first getInstance call builds the single instance, reading
 * datasource-properties.xml from the classpath or from a given directory. For weblogic, tomcat or
 * jeus, open resolves a container DataSource via JNDI on first use; for nodejs it builds a
 * DriverManager-backed NodeJSDataSource. Either source is cached and reused for later connections.
 * doQuery and doUpdate prepare a statement on a connection, bind values through an
 * XKRepositoryInterface and execute it. Callers release the connection with close.
 */
package com.nortevia.xk.db.common.implement;

import com.nortevia.xk.db.common.DatasourceProperties;
import com.nortevia.xk.db.common.NodeJSProperties;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;
import com.nortevia.xk.db.util.ConstantsForRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryManager {
	
	/**
	 * Shared by both getInstance overloads. Whichever overload runs first decides how the
	 * properties are loaded, and later calls ignore any path they pass.
	 */
	private static RepositoryManager repositoryInstance = null;
	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());
	
	String repositoryType = "";
	String wasType = "";
	String providerPort = "";
	String mProviderIP = "";
	/**
	 * Stays true unless xk.onetime.session reads "false".
	 */
	boolean mOneTimeSession = true;
	DataSource ds = null;
	NodeJSDataSource mNodeJSDS = null;
	/**
	 * Non-null only when the instance was built from a directory; open then reads the Node.js
	 * properties file from that same directory instead of the classpath.
	 */
	String mPropertiesPath = null;
	
	String mNodeURL = null;
	String mNodeUSER = null;

	private RepositoryManager()
	{
		// Falls back to the system class loader when the thread has no context class loader.
		ClassLoader classloader = Thread.currentThread().getContextClassLoader();
		if (classloader == null)
			classloader = ClassLoader.getSystemClassLoader();
		InputStream aInputStream = classloader.getResourceAsStream(DatasourceProperties.PROPERTY_FILE_NAME);
		setProperties(aInputStream);
	}
	
	/**
	 * A missing or unreadable file surfaces here as RepositoryException 50009 instead of being
	 * printed. mPropertiesPath is recorded only after the settings have been applied.
	 */
	private RepositoryManager(String aPropertiesPath) throws RepositoryException
	{
		InputStream aInputStream = null;
		try {

			// For example, the path "/opt/conf" opens "/opt/conf/datasource-properties.xml".
			File aFile = new File(aPropertiesPath+"/"+DatasourceProperties.PROPERTY_FILE_NAME);
			aInputStream = new FileInputStream(aFile);
		} catch (IOException aException) {
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50009, RepositoryException.REPOSITORY_EX_CODE_50009_MESSAGE, aException);
		}
		setProperties(aInputStream);
		mPropertiesPath = aPropertiesPath;
	}

	/**
	 * wasType and xk.onetime.session must be present, because toLowerCase and equalsIgnoreCase are
	 * called on them directly. Lowercasing wasType lets open compare it with the lowercase
	 * WAS_TYPE constants.
	 */
	private void setProperties(InputStream pInputStream)
	{
		Properties datasourceProperties = DatasourceProperties.getInstance();
		try
		{
			datasourceProperties.load(pInputStream);
			repositoryType 		= datasourceProperties.getProperty(DatasourceProperties.REPOSITORY_TYPE);
			wasType 			= datasourceProperties.getProperty(DatasourceProperties.WAS_TYPE);
			wasType = wasType.toLowerCase();
			
			providerPort 		= datasourceProperties.getProperty(DatasourceProperties.WEBLOGIC_PROVIDER_PORT);
			mProviderIP = datasourceProperties.getProperty(DatasourceProperties.WEBLOGIC_PROVIDER_IP);

			String aOneTimeSessionString = datasourceProperties.getProperty(DatasourceProperties.XK_ONE_TIME_SESSION);
			// Any value other than "false", in any letter case, leaves one-time sessions on; "no",
			// for example, keeps it true.
			if (aOneTimeSessionString.equalsIgnoreCase("false")) {
				mOneTimeSession = false;
			} else {
				mOneTimeSession = true;
			}
			mLogger.info("-------- onetimesession " + mOneTimeSession);
			mLogger.info("-------- datasource Properties load successfully.");
			
			// The schema is applied only when xk.use.db.schema is "true" and xk.db.schema is
			// present and not "false". The "false" default doubles as the not-set marker.
			String aUseDBSchema = datasourceProperties.getProperty(DatasourceProperties.XK_USE_DB_SCHEMA, "false");
			mLogger.info("-------- DB Schema Use " + aUseDBSchema);
			if (aUseDBSchema.equalsIgnoreCase("true")) {
				String aDBSchema = datasourceProperties.getProperty(DatasourceProperties.XK_DB_SCHEMA, "false");
				mLogger.info("-------- DB Schema " + aDBSchema);
				if (!aDBSchema.equalsIgnoreCase("false")) {
					ConstantsForRepository.setSchema(aDBSchema);
				}
			}
		}
		catch(FileNotFoundException e)
		{
			mLogger.info("-------- datasource Properties file not found. check property file!");
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. If the constructor
	 * throws, the field stays null and a later call can retry.
	 */
	protected static synchronized RepositoryManager getInstance(String aPropertiesPath) throws RepositoryException
	{
		if ( repositoryInstance == null )
			repositoryInstance = new RepositoryManager(aPropertiesPath);

		return repositoryInstance;
	}
	protected static synchronized RepositoryManager getInstance()
	{
		if ( repositoryInstance == null )
			repositoryInstance = new RepositoryManager();

		return repositoryInstance;
	}
	
	/**
	 * The lookup runs only while both sources are null, so the JNDI or driver setup happens once
	 * and later calls just ask the cached source for a connection. Checked failures map to codes:
	 * naming errors become 50003, while I/O errors, a missing driver class and SQL errors become
	 * 50004.
	 */
	protected Connection open() throws RepositoryException
	{
		try {
			
			// WAS 이고, data source를 얻지 않아써야 하면...
			if (ds == null && mNodeJSDS == null) {
				if (wasType.equals(DatasourceProperties.WAS_TYPE_WEBLOGIC)) {
	
					Properties p = new Properties();
					String aProviderPort_Multi[] = providerPort.split(DatasourceProperties.PROVIDER_PORT_SPLIT_TK);
					String aProvider_url = "t3://";
					for (int i=0; i<aProviderPort_Multi.length; i++) {
						String aTempProvider_url = mProviderIP + ":" + aProviderPort_Multi[i];
						if (i >=0 && aProviderPort_Multi.length == (i+1)) {
							aProvider_url += aTempProvider_url;
						} else {
							aProvider_url += (aTempProvider_url + ",");
						}
					}
					mLogger.info("-------- Provider URL : " + aProvider_url);
					p.put( Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
					p.put(Context.PROVIDER_URL, aProvider_url);
	
					Context ctx = new InitialContext(p);
					// The repositoryType setting serves as the JNDI name of the DataSource.
					ds = (DataSource)ctx.lookup( repositoryType );
				} else if (wasType.equals(DatasourceProperties.WAS_TYPE_TOMCAT)) {
	
					Context initContext = new InitialContext();
					// Tomcat keeps application resources under java:comp/env, so the name is
					// looked up relative to that context.
					Context envContext  = (Context)initContext.lookup("java:comp/env");
					ds = (DataSource)envContext.lookup( repositoryType );
				} 
				else if( wasType.equals(DatasourceProperties.WAS_TYPE_JEUS) ){
					Context initContext = new InitialContext();
					ds = (DataSource)initContext.lookup( repositoryType );
				} 
				else if( wasType.equals(DatasourceProperties.WAS_TYPE_NODEJS) ) {

					InputStream aInputStream = null;
					// Reads the Node.js settings from the same place the datasource file came
					// from: the given directory, or otherwise the classpath.
					if (mPropertiesPath != null) {
						File aFile = new File(mPropertiesPath+"/"+NodeJSProperties.NODEJS_PROPERTY_FILE_NAME);
						aInputStream = new FileInputStream(aFile);
					} else {
						ClassLoader classloader = Thread.currentThread().getContextClassLoader();
						if (classloader == null) classloader = ClassLoader.getSystemClassLoader();
						aInputStream = classloader.getResourceAsStream(NodeJSProperties.NODEJS_PROPERTY_FILE_NAME);
					}
					Properties aNodeJSProperties = NodeJSProperties.getInstance();
					aNodeJSProperties.load(aInputStream);
					String aURL = aNodeJSProperties.getProperty(NodeJSProperties.NODEJS_DB_URL);
					String aDriver = aNodeJSProperties.getProperty(NodeJSProperties.NODEJS_JDBC_DRIVER);
					String aUser = aNodeJSProperties.getProperty(NodeJSProperties.NODEJS_DB_USER);
					String aPassword = aNodeJSProperties.getProperty(NodeJSProperties.NODEJS_DB_PASSWORD);
					// Loading the driver class registers it with DriverManager, which
					// NodeJSDataSource relies on.
					Class.forName(aDriver);
					mNodeJSDS = new NodeJSDataSource(aURL, aUser, aPassword);
				}
			}
			
			// Which source is used follows wasType, not which of the two fields happens to be set.
			if (wasType.equals(DatasourceProperties.WAS_TYPE_NODEJS)) {
				return mNodeJSDS.getConnection();
			} else {
				return ds.getConnection();
			}
		}
		catch( IOException ex ) {
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50004, RepositoryException.REPOSITORY_EX_CODE_50004_MESSAGE, ex);
		}
		catch( ClassNotFoundException ex ) {
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50004, RepositoryException.REPOSITORY_EX_CODE_50004_MESSAGE, ex);
		}
		catch (NamingException ex) {
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50003, RepositoryException.REPOSITORY_EX_CODE_50003_MESSAGE, ex);
		}
		catch (SQLException ex) {
			throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50004, RepositoryException.REPOSITORY_EX_CODE_50004_MESSAGE, ex);
		}
	}
	
	/**
	 * Null-safe, so a finally block can call it even when open failed.
	 */
	protected void close(Connection con ) throws SQLException
	{
		if( con != null ) {
			con.close();
		}
	}
	
	// PreparedStatement
	protected ResultSet doQuery( Connection con, PreparedStatement pstmt, XKRepositoryInterface urIF, String query, ArrayList<Object> type, ArrayList<Object> value ) throws SQLException, RepositoryException
	{
		// Binds type.get(i) and value.get(i) to parameter i+1, since JDBC counts parameters from
		// 1. value needs at least as many entries as type, and here both are cast to String. A
		// null type list runs the query with nothing bound. The ResultSet stays readable only
		// while con remains open.
		pstmt = con.prepareStatement( query );
		if( type != null )
		{
			for( int i =0 ; i < type.size() ; i++)
			{
				urIF.setValueToStmt( pstmt, i+1, (String)type.get(i), (String)value.get(i) );
			}
		}
		return pstmt.executeQuery();
	}
	protected int doUpdate(Connection con, PreparedStatement pstmt, XKRepositoryInterface urIF, String query, ArrayList<Object> type, ArrayList<Object> value ) throws SQLException, RepositoryException
	{
		// Binds values the same way as doQuery, but passes the entries as uncast Objects. It
		// returns the affected row count from executeUpdate.
		pstmt = con.prepareStatement( query );
		
		if( type != null )
		{	
			for( int i =0 ; i < type.size() ; i++)
			{
				urIF.setValueToStmt( pstmt, i+1, type.get(i), value.get(i) );
			}
		}
		return pstmt.executeUpdate();
	}
}
