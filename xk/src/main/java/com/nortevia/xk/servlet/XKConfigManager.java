/*
 * Loads XK.properties, then reads the server key, server certificate and CA certificate files into
 * memory and keeps them as byte arrays. If a key password is configured, the key is first
 * decrypted through XKWrapperInstance. Several settings are also copied into static XKConstants
 * fields: session time, client DN list, timestamp interval, unpack IP list and algorithm list.
 * certAndKeyLoading does all of this, so setPropertiesPath has to be called before it if the file
 * should come from a folder. The getters return whatever the last load stored. The servlet methods
 * only log request details.
 */
package com.nortevia.xk.servlet;

import com.nortevia.xk.XKWrapperInstance;
import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKProperties;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.common.exception.XKJNIException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>XK property 설정 및 세팅 Class 입니다.</b>
 * <p>
 * XK INIT 및 XK 세팅 및 설정을 총괄하는 Class 입니다.
 *
 */


public class XKConfigManager extends HttpServlet {
		
		private static final long serialVersionUID = -5870731016463663374L;
		/**
		 * Created when the class is initialised. Its constructor also assigns the static mLogger,
		 * so the logger exists before getInstance returns.
		 */
		private static XKConfigManager mXKConfigManager = new XKConfigManager();
		private static Logger mLogger;
		
		private String mCALocation = null; 
		private String mCertLocation = null; 
		private String mKeyLocation = null; 
		private String mKeypass = null;
		
		private byte[] mCACert;
		private byte[] mServerKey;
		private ByteArrayOutputStream mServerKeyOutput = null;
		private byte[] mServerPKCS8;
		private ByteArrayOutputStream mServerPKCS8Output = null;
		private byte[] mServerCert;
		private String mClientCertDnList = "Client Cert 01";
		private int mTimeStampInterval = 10;
		int mEncAlgFlag = 15;                                           // 암호화 알고리즘정책 논리 플래그
		private String mUnpackAllowIp = null;                           // Unpack API 사용을 허가할 사용자의 IP List
		private String mInputEncryptOption = null;                           // Input Encryption Key 옵션
		private boolean mSecureRandom = true; 							// true : SecureRandom , false : Random
		/**
		 * While this is null, XK.properties is looked up on the classpath instead of in a folder.
		 */
		private String mPropertiesPath = null;							// XK.properties 파일이 있는 폴더경로
		private String mRealPath = null;
		
 		private XKConfigManager() {
 		    mLogger = LoggerFactory.getLogger(this.getClass());
 		}
		public static synchronized XKConfigManager getInstance() {
				return mXKConfigManager;
		}
		/**
		 * property 세팅 및 Cert 와 Key File 을 Loading 합니다.
		 * 
		 * @param aPath   Cert 와 Key File 경로 앞에 붙는 기준 경로
		 * @return   성공여부
		 */
		public int certAndKeyLoading(String aPath) {
		  // Returns 0, or -1 if any I/O or native-decoding failure is caught. After a failure the
		  // later steps still run, so some fields may already have been updated.
		  int aResult = 0;

			Properties authProperties = XKProperties.getInstance();
			InputStream aInputStream = null;

			// PropertiesPath 가 지정되면 그 폴더에서, 아니면 클래스패스에서 XK.properties 를 가져온다.
			if (mPropertiesPath != null) {
				File aFile = new File(mPropertiesPath+"/"+XKProperties.PROPERTY_FILE_NAME);
				try {
					aInputStream = new FileInputStream(aFile);
				} catch (FileNotFoundException e) {
					// The exception is only logged, so aInputStream stays null and nothing can be
					// loaded from it below.
					mLogger.error("Properties File load Failed ", new XKException(XKErrorCode.JNI_ERROR_INVALID_INPUT));
				}
			}else {
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();
				// The thread's context loader can be null, so the system loader is used instead.
				if(null == classloader) classloader = ClassLoader.getSystemClassLoader();
				aInputStream = classloader.getResourceAsStream(XKProperties.PROPERTY_FILE_NAME);
			}
				

	    try {
	      
				BufferedInputStream file = null;
				file = new BufferedInputStream(aInputStream);
				if(file != null) {

				  authProperties.load(file);
				  
					mCALocation = authProperties.getProperty(XKProperties.XK_CA_LOCATION);
					mCertLocation = authProperties.getProperty(XKProperties.XK_CERT_LOCATION);
					mKeyLocation = authProperties.getProperty(XKProperties.XK_KEY_LOCATION);
					mKeypass = authProperties.getProperty(XKProperties.XK_KEY_PASSWORD);
					// parseInt throws NumberFormatException if the value is missing or not a
					// number. That exception is not caught here and leaves the method.
					XKConstants.SESSION_VALIDTIME = Integer.parseInt(authProperties.getProperty(XKProperties.XK_SESSION_VALID_TIME));
					mClientCertDnList = authProperties.getProperty(XKProperties.XK_CLIENT_CERT_DN_LIST);
					XKConstants.CLIENT_DN_LIST = mClientCertDnList;
					mTimeStampInterval = Integer.parseInt(authProperties.getProperty(XKProperties.XK_TIMESTAMP_INTERVAL));
					XKConstants.TIMESTAMPINTERVAL = mTimeStampInterval;
					// The list is emptied here and refilled from mEncAlgFlag at the end, so
					// loading again does not add duplicate entries.
					XKConstants.ENCAlgorithm.algorithmList.clear();
					mEncAlgFlag = Integer.parseInt(authProperties.getProperty(XKProperties.XK_ENC_ALG_FLAG));
					mUnpackAllowIp = authProperties.getProperty(XKProperties.XK_UNPACK_ALLOW_IP);
					
					mInputEncryptOption = authProperties.getProperty(XKProperties.XK_USE_INDEX_ENCRYPTION);
					String aSecureRandom = authProperties.getProperty(XKProperties.XK_USE_SECURERANDOM);

					// Only the exact lowercase string "false" turns SecureRandom off; any other
					// value keeps it on.
					if(aSecureRandom.equals("false"))
						mSecureRandom = false;	
					else
						mSecureRandom = true;	

					mLogger.info(" >> Success loading XK properties.");
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				mLogger.error(" >> XK properties file not found. check property file!" + ex);
				aResult = -1;
			} catch (IOException ex) {
				ex.printStackTrace();
				mLogger.error(" >> XK properties file IOException! " + ex);
				aResult = -1;
			}
			
			mLogger.info(">> Loading CA Cert, server Cert & key...");

	    FileInputStream aServerKeyInputStream = null;
	    FileInputStream aServerCertInputStream = null;
	    FileInputStream aCACertInputStream = null;
	    
	    File aCACertFile;
	    File aServerKeyFile;
	    File aServerCertFile;
	    
	    // When XKP_CONF_PATH is set, the configured locations are used as they are. Otherwise
	    // aPath is joined to them with no separator added, so "/web/" plus "cert/ca.der" gives
	    // "/web/cert/ca.der".
	    if(System.getenv("XKP_CONF_PATH") != null){
	        aCACertFile = new File(mCALocation);
	        aServerKeyFile = new File(mKeyLocation);
	        aServerCertFile = new File(mCertLocation);
	    }else{
	        aCACertFile = new File(aPath + mCALocation);
	        aServerKeyFile = new File(aPath + mKeyLocation);
	        aServerCertFile = new File(aPath + mCertLocation);
	    }
	    
	    // Each buffer is sized to the file's length at this moment. A missing file reports length
	    // 0, and the problem then shows up as FileNotFoundException when the stream is opened
	    // below.
	    long aFileLength = aServerKeyFile.length();
	    byte[] aLocalKey = new byte[(int) aFileLength];
	    
	    aFileLength = aServerCertFile.length();
	    byte[] aLocalCert = new byte[(int) aFileLength];
	    
	    aFileLength = aCACertFile.length();
	    byte[] aCACert = new byte[(int) aFileLength];
	    
	    int offset = 0;
	    int numRead = 0;
	    
			try {
				aServerKeyInputStream = new FileInputStream(aServerKeyFile);
				aServerCertInputStream = new FileInputStream(aServerCertFile);
				aCACertInputStream = new FileInputStream(aCACertFile);

	      // read can return fewer bytes than asked for, so the loop keeps reading until the buffer
	      // is full or read returns -1 at end of stream.
	      while (offset < aLocalKey.length
	          && (numRead = aServerKeyInputStream.read(aLocalKey, offset, aLocalKey.length - offset)) >= 0) {
	        offset += numRead;
	      }
	      aServerKeyInputStream.close();
	      
	      offset = 0;
	      numRead = 0;
	      while (offset < aLocalCert.length
	          && (numRead = aServerCertInputStream.read(aLocalCert, offset, aLocalCert.length - offset)) >= 0) {
	        offset += numRead;
	      }
	      aServerCertInputStream.close();
	      
	      offset = 0;
	      numRead = 0;
	      while (offset < aCACert.length
	          && (numRead = aCACertInputStream.read(aCACert, offset, aCACert.length - offset)) >= 0) {
	        offset += numRead;
	      }
	      aCACertInputStream.close();
	      
	      // With a non-empty password, the key is decoded twice by the native wrapper: once into
	      // mServerKey and once into mServerPKCS8. Without a password, the raw file bytes become
	      // mServerKey and mServerPKCS8 is not assigned.
	      if(mKeypass != null && !"".equals(mKeypass))
	      {

		      mServerKeyOutput = new ByteArrayOutputStream();
		      // An XKJNIException thrown by either native call is caught below and sets the result
		      // to -1.
		      XKWrapperInstance.DecodEncPrivateKeyInfo(aLocalKey, mKeypass, mServerKeyOutput);
		      mServerKey = mServerKeyOutput.toByteArray();
		      mServerKeyOutput.close();
		      
		      mServerPKCS8Output = new ByteArrayOutputStream();
		      XKWrapperInstance.DecodEncPKCS8Info(aLocalKey, mKeypass, mServerPKCS8Output);
		      mServerPKCS8 = mServerPKCS8Output.toByteArray();
		      mServerPKCS8Output.close();
	      }
	      else
	      {
		      mServerKey = aLocalKey.clone();
	      }
	      mServerCert = aLocalCert.clone();
	      mCACert = aCACert.clone();

	      mLogger.info(">> Success loading server cert and key! & DN LIST : " +  mClientCertDnList);
	      
			} catch (FileNotFoundException e) {
				e.printStackTrace();

				mLogger.error(" >> Cert or key not found. check property file!" + e);
				aResult = -1;
			} catch (IOException e) {
				e.printStackTrace();
				mLogger.error(" >> Cert or key roading IOException! " + e);
				aResult = -1;
			} catch (XKJNIException e) {
        e.printStackTrace();
        mLogger.error(" >> DecodEncPrivateKeyInfo JNIException! " + e);
        aResult = -1;
      }
			
			// String.split treats the token as a regular expression. A reload replaces the list.
			String[] allowedip = mUnpackAllowIp.split(XKProperties.XK_UNPACK_ALLOW_IP_SPLIT_TK);
			// The static list is cleared first so that a reload replaces the old entries instead
			// of adding to them.
			XKConstants.UNPACK_ALLOW_IP.clear();
			for(int i =0;i<allowedip.length ; i++)
			{
			  XKConstants.UNPACK_ALLOW_IP.add(allowedip[i]);
			}
			
			mLogger.info(" >>  Loading Encryption Algorithm Policy... [ " +  mEncAlgFlag + " ]");
      mLogger.info(" >>  Loading TimeStamp validation Policy... [ " +  mTimeStampInterval + " sec ]");
      for(int i =0;i<XKConstants.UNPACK_ALLOW_IP.size(); i++)
      {
        mLogger.info(" >>  Loading unpack allowed ip... [" + i + "] : " + XKConstants.UNPACK_ALLOW_IP.get(i));
      }
      
			// Each set bit adds its own value, in ascending order. For example, flag 5 (binary
			// 0101) adds 1 and then 4, and flag 15 adds all four values.
			if(( 1&mEncAlgFlag)==1)
				XKConstants.ENCAlgorithm.algorithmList.add(1);
			if(( 2&mEncAlgFlag)==2)
        XKConstants.ENCAlgorithm.algorithmList.add(2);
			if(( 4&mEncAlgFlag)==4)
        XKConstants.ENCAlgorithm.algorithmList.add(4);
			if(( 8&mEncAlgFlag)==8)
        XKConstants.ENCAlgorithm.algorithmList.add(8);

			
			return aResult;
		}
		
		/**
		 * The getters return the stored arrays themselves. Each one stays null until a load has
		 * assigned it.
		 */
		public byte[] getServerKey(){
			return mServerKey;
		}
		
		public byte[] getServerCert(){
			return mServerCert;
		}
		
		public byte[] getCACert(){
			return mCACert;
		}
		
		public byte[] getServerPKCS8(){
			return mServerPKCS8;
		}
	
		
		/**
		 * GET requests are handled exactly like POST.
		 */
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			doPost(request, response);
		}

	 
		/**
		 * The encoding is set before any parameter is read so that parameters are decoded as
		 * UTF-8. The method only logs the Proxy-Connection header and the "tag" parameter, which
		 * defaults to "0" when absent, and writes nothing to the response.
		 */
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		  request.setCharacterEncoding("UTF-8");

      mLogger.info("-------------------- Proxy-Connection : " + request.getHeader("Proxy-Connection"));

      String tag = "0";
      if(request.getParameter("tag") != null)
      {
        tag = request.getParameter("tag").toString();
      }
      mLogger.info("-------------------- service tag : " + tag);

		}
  public String getInputEncryptOption() {
    return mInputEncryptOption;
  }
  public boolean getSecureRandom() {
    return mSecureRandom;
  }
	
	public String getPropertiesPath(){
		return mPropertiesPath;
	}
	
	/**
	 * This only affects the next call to certAndKeyLoading, where a non-null value makes the file
	 * be read from this folder.
	 */
	public void setPropertiesPath(String pPropertiesPath){
		mPropertiesPath = pPropertiesPath;
	}
	public String getRealPath(){
		return mRealPath;
	}
	
	public void setRealPath(String pRealPath){
		mRealPath = pRealPath;
	}
	

}
