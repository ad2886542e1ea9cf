package com.nortevia.xk.db.util;

import com.nortevia.xk.db.common.exception.RepositoryException;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * XK Hello 이벤트에서 사용하는 Utility 클래스
 * <br>
 * Hello 이벤트에서 사용하는 기능 구현을
 * 정의해 놓은 클래스.
 * <p>
 * getDateFromString, getStringDate  
 *
 */
public class Utils {

	/**
	 * java.util.Date 객체를 받아서 14자리 숫자 형식의 String 형식으로 변환한다.
	 * <b>메서드 설명</b>
	 * java.util.Date 형식의 date를 받아서 yyyyMMddHHmmss 형식으로 변환 후 String으로 반환
	 * <p>
	 * [수신데이타]
	 * date java.util.Date
	 * 
	 * [송신데이타]
	 * date String yyyyMMddHHmmss
	 * </p>
	 * @param date java.util.Date Type
	 * @return yyyyMMddHHmmss 형식의 String
	 * */
	public static String getStringDate(Date date) {

			
		// Uses the default time zone and locale, so the digits are local wall-clock time.
		Calendar calendar = Calendar.getInstance();
		StringBuffer dateString = new StringBuffer();
		int intValue = 0;
		
		calendar.setTime(date);
		dateString.append(calendar.get(Calendar.YEAR));
		// Calendar.MONTH starts at 0, so index 2 is written as "03".
		intValue = calendar.get(Calendar.MONTH) + 1;
		// Each field below 10 gets a leading zero to stay two digits wide. The year is not padded,
		// so only four-digit years give 14 characters.
		if(intValue < 10) {
			dateString.append("0");
		}
		dateString.append(intValue);
		intValue = calendar.get(Calendar.DATE);
		if(intValue < 10) {
			dateString.append("0");
		}
		dateString.append(intValue);
		intValue =calendar.get(Calendar.HOUR_OF_DAY);
		if(intValue < 10) {
			dateString.append("0");
		}
		dateString.append(intValue);
		intValue = calendar.get(Calendar.MINUTE);
		if(intValue < 10) {
			dateString.append("0");
		}
		dateString.append(intValue);
		intValue = calendar.get(Calendar.SECOND);
		if(intValue < 10) {
			dateString.append("0");
		}
		dateString.append(intValue);
		
		return dateString.toString();
	}
	
	
	/**
	 * Date String을 Date type으로 변환
	 * <b>메서드 설명</b>
	 * yyyyMMddHHmmss 형식의 String을 받아서 java.util.Date형식으로 반환
	 * @param strDate yyyyMMddHHmmss 형식의 String
	 * @return java.util.Date
	 */
	public static Date getDateFromString(String strDate) {
		
		// Needs at least 14 digits. A shorter string throws StringIndexOutOfBoundsException, and a
		// non-digit throws NumberFormatException. The default calendar is lenient, so month 13
		// rolls into January of the next year.
		Calendar calendar = Calendar.getInstance();
		Integer yearInt = null;
		Integer monthInt = null;
		Integer dayInt = null;
		Integer hourInt = null;
		Integer minInt = null;
		Integer secInt = null;
	
		yearInt = new Integer(strDate.substring(0,4));
		monthInt = new Integer(strDate.substring(4,6));
		dayInt = new Integer(strDate.substring(6, 8));
		hourInt = new Integer(strDate.substring(8, 10));
		minInt = new Integer(strDate.substring(10, 12));
		secInt = new Integer(strDate.substring(12, 14));
		
		// Subtract 1 because Calendar months start at 0.
		calendar.set(yearInt.intValue(),
						monthInt.intValue() - 1,
						dayInt.intValue(),
						hourInt.intValue(),
						minInt.intValue(),
						secInt.intValue());
		calendar.set(Calendar.MILLISECOND, 0);
				
		return calendar.getTime();
	}
	
	/**
	 * Portal로 전송할 때에 설정한다
	 * <b>메서드 설명</b>
	 * yyyyMMddHHmmss 형식의 String을 받아서 yyyy.MM.dd hh:mi:ss 의 형식으로 변환한다.
	 * @param strDate yyyyMMddHHmmss 형식의 String
	 * @return String yyyy.MM.dd hh:mi:ss
	 */
	public static String setPortalDateFormatFromString(String strDate) {
		// Only slices and joins characters, with no checks: "yyyyMMddHHmmss" becomes "yyyy.MM.dd
		// HH:mm:ss". Input shorter than 14 characters throws StringIndexOutOfBoundsException.
		StringBuffer dateString = new StringBuffer();
		
		dateString.append(strDate.substring(0, 4));
		dateString.append(".");
		dateString.append(strDate.substring(4, 6));
		dateString.append(".");
		dateString.append(strDate.substring(6, 8));
		dateString.append(" ");
		dateString.append(strDate.substring(8, 10));
		dateString.append(":");
		dateString.append(strDate.substring(10, 12));
		dateString.append(":");
		dateString.append(strDate.substring(12, 14));
		
		return dateString.toString();
	}
	
	/**
	 * .X509 형식의 Certificate의 IssuerDN으로 부터 O(Organization) 을 추출한다.
	 * <b>메서드 설명</b>
	 * IssuerDN을 ","로 나누고 각 항목을 "="로 나누어 키가 "O"인 값을 반환한다.
	 * IssuerDN의 형식 예 : OU=...,O=...,CN=...
	 * 
	 * @param issuerDn Issuer의 전체 이름 String형식으로 입력
	 * @return Issuer의 Organization의 이름
	 */
	public static String extractIssuer(String issuerDn) 
		throws RepositoryException {
		
		// Returns the value of the last "O" entry, or null if there is none. A null issuerDn
		// throws inside the try, the exception is printed, and the method returns null.
		StringTokenizer sToken = null;
		StringTokenizer sToken2 = null;
		String key = null;
		String value = null;
		String issuer = null;
		
		try{
			sToken = new StringTokenizer(issuerDn, ",");
						
			while(sToken.hasMoreTokens()) {
				// A part with no "=" gets an empty value.
				sToken2 = new StringTokenizer(sToken.nextToken(), "=");
				
				key = sToken2.nextToken();
				if(sToken2.hasMoreTokens()) {
					value = sToken2.nextToken();
				} else {
					value = "";
				}
				
				// Keys are matched exactly, with no trimming. In "OU=a, O=b" the key is " O", so
				// it does not match.
				if(key.equals("O"))
					issuer =  value;
			}
		} catch(Exception e)  {
			e.printStackTrace();
		}
		return issuer;
	}
	
	
	/** policy 리소스를 읽는 StringManager */
	private static StringManager sm = StringManager.getManager
				(Utils.class.getPackage().getName(), "policy");  //$NON-NLS-1$
			
	/**
	 * Looks up policy as a key in the "policy" resource of this package.
	 */
	public static String parsingPolicy(String policy) {
		return sm.getString(policy);
	}
	
	
}
