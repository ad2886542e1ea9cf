package com.nortevia.xk.e2e;

import com.nortevia.xk.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * <xmp>
 * E2E에서 패킹된 데이터의 원본복원을 위한 기능을 제공하는 클래스
 * </xmp>
 */
public class XKUnpackRequest
{
	private String 		mUrl 		= null;
	private String 		mSessionId 	= null;
	private String 		mSecToken 	= null;
	private String 		mPackedIndex = null;
	private int 		mTimeOut 	= 5000;
	
	private URLConnection	mURLConnection = null;
	private InputStream		mInputStream = null;
	private int 			mResponseCode = 0;
	
	public XKUnpackRequest(String url, String aSessionId, String aSecToken, String aPackedIndex){
		
		mUrl 			= url;
		mSessionId 		= aSessionId;
		mSecToken 		= aSecToken;
		mPackedIndex 	= aPackedIndex;
	}
	
	/**
	 * <xmp>
	 * 패킹된 원본데이터 복원 요청을 위해 서버에 수행 요청 전달
	 * </xmp>
     * @return the unpacking result, or null on failure
     */
	public XKUnpackRequestSet request() {
		
		return request(0);
	}
	
	/**
	 * <xmp>
	 * 패킹된 원본데이터 복원 요청을 위해 서버에 수행 요청 전달
	 * </xmp>
     * @param pResponseStreamType the receive stream type of server response data
     * @return the unpacking result, or null on failure
     */
	public XKUnpackRequestSet request(int pResponseStreamType){

		String aParameters 							= null;
		String aProtocolType 						= null;
		XKUnpackRequestSet aUnpackRequestSet 		= null;
		BufferedReader aBufferedReader 				= null;
		String aResponseDataLine 					= null;
		StringBuffer aResponseFullData	 			= null;
		String[] aResponseDataSplit 				= null;
		boolean aGetObjectStreamFlag 				= false;
		int aGetObjectStreamCount 					= 0;
		
		// A session id of exactly 7 characters is left-padded with one zero, so "1234567" becomes
		// "01234567". Other lengths pass unchanged. The field itself is rewritten, so a later call
		// on this object sees 8 characters and does not pad again.
		if(mSessionId.length() == 7) mSessionId = "0" + mSessionId;
		
		aParameters 	= 	XKE2EConstants.Unpack_Param.SESSION_ID + "=" + mSessionId + "&" + 
							XKE2EConstants.Unpack_Param.AUTH_DATA + "=" + mSecToken + "&" + 
							XKE2EConstants.Unpack_Param.PACKED_INDEX + "=" + mPackedIndex + "&" + 
							XKE2EConstants.Unpack_Param.RESPONSE_STREAM_TYPE + "=" + pResponseStreamType;
		
		// Each pass opens a new connection. Only a StreamCorruptedException while reading the
		// object asks for another pass.
		do{
			
			// Reset here so that only a corruption seen in this pass leads to another one.
			aGetObjectStreamFlag = false;
			
			try {
				
				mURLConnection = new URL(mUrl).openConnection();

				mURLConnection.setReadTimeout(mTimeOut);
				mURLConnection.setConnectTimeout(mTimeOut);
				mURLConnection.setDoOutput(true);

				aProtocolType = mUrl.substring(0, mUrl.indexOf(":")).toLowerCase();

				if(aProtocolType.equals("http")){

					mResponseCode = connectHTTP(aParameters);

				}else if(aProtocolType.equals("https")){

					mResponseCode = connectHTTPS(aParameters);

				}else{

					System.out.println("---------------------> Protocol Parsing Error");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stream type 0 expects a serialized XKUnpackRequestSet. Any other value expects text
			// in the form "code#message#Base64 value".
			if(pResponseStreamType == 0){

				try {

					// A class other than XKUnpackRequestSet in the stream ends in
					// InvalidClassException, caught below, leaving the result null.
					// the response stream is closed after each pass, a corrupted one too, which frees its connection
					try (InputStream aInputStream = mInputStream) {
						aUnpackRequestSet	= (XKUnpackRequestSet)createResponseObjectStream(aInputStream).readObject();
					}

				} catch (StreamCorruptedException e) {
					
					System.out.println("---------------------> StreamCorruptedExcpetion");
					
					aGetObjectStreamFlag = true;
					aGetObjectStreamCount ++;

				} catch (Exception e) {
					e.printStackTrace();
				} 

			}else{

				// response read

				try{

					// Lines are joined without their line breaks, so a Base64 value wrapped over
					// several lines is rejoined.
					aBufferedReader	= new BufferedReader(new InputStreamReader(mInputStream));
					aResponseFullData = new StringBuffer();

					byte[] aDecodingByte 	= null;
					String aDecodingString 	= null;
					String aResultCode 		= null;
					String aResultMessage 	= null;
					
					while((aResponseDataLine = aBufferedReader.readLine()) != null){

						aResponseFullData.append(aResponseDataLine);

					}

					// Fields after the third are ignored. A shorter response leaves the missing
					// values null.
					aResponseDataSplit = aResponseFullData.toString().split("#");
					for(int i=0;i<aResponseDataSplit.length;i++){

						switch(i){

						case 0:	aResultCode = aResponseDataSplit[0];
								break;

						case 1: aResultMessage = aResponseDataSplit[1];
								break;

						case 2: // decoding										
								if(aResponseDataSplit[2] != null)  aDecodingByte = Base64.decode(aResponseDataSplit[2]);
								// Bytes are turned into text with the platform default charset.
								aDecodingString = new String(aDecodingByte);										
								break;

						default : break;

						}
					}
					
					// XKUnpackRequestSet에 저장
					aUnpackRequestSet  = new XKUnpackRequestSet(aResultCode, aResultMessage, aDecodingString);

				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					// closed on a failed read too, such as a read timeout
					try { if(aBufferedReader != null) aBufferedReader.close(); } catch (IOException e) {}
				}
			}

		}while(aGetObjectStreamFlag && aGetObjectStreamCount <= 10); // retry on a corrupted object stream, at most 10 retries

		return aUnpackRequestSet;
	}
	
	/**
     * create an object stream that only resolves the unpacking result class
     * @param pInputStream the server response stream
     * @return the object stream for reading the unpacking result
     */
	private static ObjectInputStream createResponseObjectStream(InputStream pInputStream) throws IOException {
		
		return new ObjectInputStream(pInputStream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// String field values are written as string records, not class descriptors, so
				// they pass without being listed here.
				if (!XKUnpackRequestSet.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in response stream");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
     * connect to HTTP for unpacking request
     * @param pParameters unpacking parameters
     * @return the HTTP response code, 0 on failure
     */
	private int connectHTTP(String pParameters){
		
		HttpURLConnection aHttpURLConnection 		= null;
		
		OutputStreamWriter aOutputStreamWriter	= null;
		
		int aResponseCode = 0;
		
		try {
			
			aHttpURLConnection = (HttpURLConnection)mURLConnection;
			// With doOutput set, opening the output stream makes this a POST.
			aOutputStreamWriter = new OutputStreamWriter(aHttpURLConnection.getOutputStream());
			aOutputStreamWriter.write(pParameters);
			// Closing flushes the body before the response code is read.
			aOutputStreamWriter.close();
			aResponseCode = aHttpURLConnection.getResponseCode();
			// A status of 400 or more throws here after aResponseCode is set, so that code is
			// still returned.
			mInputStream = aHttpURLConnection.getInputStream();
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return aResponseCode;
	}
	
	/**
     * connect to HTTPS for unpacking request
     * @param pParameters unpacking parameters
     * @return the HTTP response code, 0 on failure
     */
	private int connectHTTPS(String pParameters){
		
		HttpsURLConnection aHttpsURLConnection 		= null;
		
		OutputStreamWriter aOutputStreamWriter	= null;
		SSLContext aSSLContext 							= null;
		
		int aResponseCode = 0;
		
		try {
			aSSLContext = SSLContext.getInstance("SSL");
			// default trust managers: the server certificate is checked against the system trust store
			aSSLContext.init(null, null, new SecureRandom());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			aHttpsURLConnection = (HttpsURLConnection)mURLConnection;
			// If the context could not be created, this throws, is caught, and 0 is returned.
			aHttpsURLConnection.setSSLSocketFactory(aSSLContext.getSocketFactory());
			
			aHttpsURLConnection.setRequestMethod("POST"); 
			aOutputStreamWriter = new OutputStreamWriter(aHttpsURLConnection.getOutputStream());
			aOutputStreamWriter.write(pParameters);
			aOutputStreamWriter.close();
			aResponseCode = aHttpsURLConnection.getResponseCode();
			mInputStream = aHttpsURLConnection.getInputStream();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		return aResponseCode;
	}
	
	/**
     * get response code of unpacking request
     * @return the response code of unpacking request
     */
	public int getResponseCode(){
		
		return mResponseCode;
	}
	
	/**
     * set Socket time out for connecting the server
     * @param pTimeOut the time value of Socket Time Out
     */
	public void setTimeOut(int pTimeOut){
		
			// In milliseconds, used for both connect and read on the next request. Per
			// URLConnection, 0 means no limit.
			mTimeOut = pTimeOut;
	}
	
	/**
     * get Time Out of Socket for connecting the server
     * @return the time value of Socket Time Out
     */
	public int getTimeOut(){
		
			return mTimeOut;
	}
	
}
