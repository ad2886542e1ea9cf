package com.nortevia.xk.util;

import com.nortevia.xk.common.XKConstants;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

  // 로깅 - Simple Logging Frame
  protected static Logger mLogger = LoggerFactory.getLogger("Utils");

  /**
   * 세션아이디를 임의로 생성
   * @return 16진수 6자리 난수와 현재 초 2자리로 된 세션아이디
   */
  public static String makeSessionId() {
    SecureRandom r = new SecureRandom();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < 6; i++) {
      buf.append(String.format("%1X", r.nextInt(16)));
    }
    buf.append(getTimeStampString().substring(12));
    return buf.toString();
  }

  /**
   * 현재날짜 (년월일 셋팅)
   * @return “YYYYMMDD” 형식의 날자 스트링
   */
  public static String getStringDate() {
    Calendar lCalendar = Calendar.getInstance();
    StringBuffer sbDate = new StringBuffer();
    int intValue = 0;
    intValue = lCalendar.get(Calendar.YEAR);
    sbDate.append(intValue);
    intValue = lCalendar.get(Calendar.MONTH) + 1;
    if (intValue < 10) {
      sbDate.append("0");
    }
    sbDate.append(intValue);
    intValue = lCalendar.get(Calendar.DAY_OF_MONTH);
    if (intValue < 10) {
      sbDate.append("0");
    }
    sbDate.append(intValue);
    return sbDate.toString();
  }

  /**
   * 날자 셋팅 (년월일 셋팅)
   * @param aValidTerm 셋팅 날자 (몇년뒤)
   * @return “YYYYMMDD” 형식의 날자 스트링
   */
  public static String getStringDate(int aValidTerm) {
    Calendar lCalendar = Calendar.getInstance();
    StringBuffer sbDate = new StringBuffer();
    int intValue = 0;
    lCalendar.add(Calendar.YEAR, aValidTerm);
    intValue = lCalendar.get(Calendar.YEAR);
    sbDate.append(intValue);
    intValue = lCalendar.get(Calendar.MONTH) + 1;
    if (intValue < 10) {
      sbDate.append("0");
    }
    sbDate.append(intValue);
    intValue = lCalendar.get(Calendar.DAY_OF_MONTH);
    if (intValue < 10) {
      sbDate.append("0");
    }
    sbDate.append(intValue);
    return sbDate.toString();
  }

  /**
   * 현재시간을 yyyyMMddHHmmss 형태로 가져옴
   * @return yyyyMMddHHmmss 형식의 현재시간 스트링
   */
  private static synchronized String getTimeStampString() {
    Date date = Calendar.getInstance().getTime();
    return formatter.format(date);
  }

  // not thread-safe: only synchronized methods use it
  private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
      new Locale("KOREAN", "KOREA"));

  /**
   * 4바이트 빅엔디언 배열을 int로 변환
   * @param bytes 4바이트 이상의 배열
   * @return int
   */

  public static int byteArrayToInt(byte[] bytes) {
    int aValue = 0;
    aValue |= (bytes[0] << 24) & 0xFF000000;
    aValue |= (bytes[1] << 16) & 0x00FF0000;
    aValue |= (bytes[2] << 8) & 0x0000FF00;
    aValue |= bytes[3] & 0x000000FF;
    return aValue;
  }

  /**
   * 16진수 문자열을 바이트 배열로 변환
   * @param hex 16진수 문자열
   * @return byte[] (null 이거나 길이가 홀수이면 빈 배열)
   */

  public static byte[] hexToByteArray(String hex) {

    if (hex == null || hex.length() % 2 != 0) {
      return new byte[] {};
    }

    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < hex.length(); i += 2) {
      byte value = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
      bytes[i / 2] = value;
    }
    return bytes;
  }

  /**
   * 1970년 1월 1일 부터 경과된 시간을 1/1000초 단위로 제공
   * @return long , 1970년 1월 1일 부터 경과된 시간을 1/1000초 단위로 제공
   */

  public static long genTimeStamp() {
    Date endDate = new Date();
    return endDate.getTime();
  }

  /**
   * 문자열을 날자/시간 형식으로 String 에서 yyyyMMddHHmmss 파싱
   * @param strDate String 형식의 날자/시간
   * @return Date 형식으로 파싱 한 결과
   */

  public static Date getDateFromString(String strDate) {
    Calendar calendar = Calendar.getInstance();
    Integer yearInt = null;
    Integer monthInt = null;
    Integer dayInt = null;

    Integer hourInt = null, minInt = null, secInt = null;

    yearInt = new Integer(strDate.substring(0, 4));
    monthInt = new Integer(strDate.substring(4, 6));
    dayInt = new Integer(strDate.substring(6, 8));

    hourInt = new Integer(strDate.substring(8, 10));
    minInt = new Integer(strDate.substring(10, 12));
    secInt = new Integer(strDate.substring(12, 14));

    calendar.set(yearInt.intValue(), monthInt.intValue() - 1, dayInt.intValue(), hourInt.intValue(),
        minInt.intValue(), secInt.intValue());
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  /**
   * 요청시간을 입력 받아 설정된 유효시간 값과 대조
   * @param aBeforeTime 요청시간 (1/1000초 단위)
   * @return boolean 인증 결과값을 리턴
   */

  public static synchronized boolean verifyTimeStamp(long aBeforeTime) {
    boolean result = false;
    Date currentTime = new Date();
    long exceedsecond = (currentTime.getTime() - aBeforeTime) / 1000 + 1; // ms
    // ->
    // s
    if (exceedsecond < XKConstants.TIMESTAMPINTERVAL) {
      result = true;
    }
    long beforeTime = Long.parseLong(formatter.format(aBeforeTime));
    long afterTime = Long.parseLong(formatter.format(currentTime));
    mLogger.info(" >> [ before  time ] : " + beforeTime);
    mLogger.info(" >> [ current time ] : " + afterTime);
    mLogger.info("   ---- validate : " + result + " ---- [ overtime sec : " + exceedsecond
        + " ] [ effective time sec : " + XKConstants.TIMESTAMPINTERVAL + " ]");
    return result;
  }

  /**
   * 요청시간을 받아 설정된 값에 따라 유효시간 값 대조
   * @param strDate yyyyMMddHHmmss 형식의 요청시간
   * @return boolean 인증 결과값을 리턴
   */

  public static synchronized boolean verifyTimeStamp(String strDate) {
    boolean result = false;
    Date startDate = getDateFromString(strDate);
    Date endDate = new Date();

    long exceedsecond = (endDate.getTime() - startDate.getTime()) / 1000; // ms -> s

    long beginDateTime = Long.parseLong(strDate);

    long endDateTime = Long.parseLong(formatter.format(endDate));

    mLogger.info(" >> [ request time ] : " + beginDateTime);
    mLogger.info(" >> [ current time ] : " + endDateTime);

    if (exceedsecond < XKConstants.TIMESTAMPINTERVAL) {
      result = true;
    }

    mLogger.info("      >> [ validate : " + result + "] [ overtime sec : " + exceedsecond
        + " ] [ effective time sec : " + XKConstants.TIMESTAMPINTERVAL + " ]");
    return result;
  }

  /**
   * "세션아이디|암호화알고리즘|세션키|서버키|프로토콜해시" 형식으로 설정
   * @param aSessionId
   * @param aEncAlgorithmHex
   * @param aSessionKey
   * @param aServerKey
   * @param aProtocoHash
   * @return '|' 로 구분된 세션 데이터
   */

  public static String genSessionData(String aSessionId, String aEncAlgorithmHex,
      String aSessionKey, String aServerKey, String aProtocoHash) {
    StringBuffer aSessionInfo = new StringBuffer();
    mLogger.debug(" >> [ SessionData ] ...................................... Infomation.... ");
    aSessionInfo.append(aSessionId).append("|");
    aSessionInfo.append(aEncAlgorithmHex).append("|");
    aSessionInfo.append(aSessionKey).append("|");
    aSessionInfo.append(aServerKey).append("|");
    aSessionInfo.append(aProtocoHash);

    mLogger.debug("   --- aSessionId : " + aSessionId);
    mLogger.debug("   --- aEncAlgorithmHex : " + aEncAlgorithmHex);
    mLogger.debug("   --- aSessionKey : [****]");
    mLogger.debug("   --- aServerKey : [****]");
    mLogger.debug("   --- aProtocoHash : " + aProtocoHash);
    return aSessionInfo.toString();
  }

  /**
   * 4바이트 난수 생성
   * @return SecureRandom 으로 채운 4바이트 배열
   */

  public static byte[] getRandomByte() {
    byte[] randomBytes = new byte[4];
    SecureRandom random = new SecureRandom();
    random.nextBytes(randomBytes);
    return randomBytes;
  }

}
