package com.nortevia.xk.db.interfaces;

import com.nortevia.xk.db.common.HelloSessionSet;
import com.nortevia.xk.db.common.exception.RepositoryException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * XKDBM API를 위한 Interface 클래스<br>
 * <pre>
 * Hello 이벤트 이후 세션과 관련한 부분과
 * 공통적으로  사용하는 부분에 대해 구현할수 있도록
 * 메서드와 Interface를 정의한다.
 * </pre>
 */
public interface XKRepositoryInterface {
	
	/**
	 * 세션ID의 중복체크를 위한 메서드
	 * @param pSessionID 세션ID
	 * @return boolean
	 */
	public boolean checkDuplicateSessionid(String pSessionID)
		throws RepositoryException;
	/**
	 * Hello 이벤트이후 수신된 내용 중 Client에서 필요한 정보만 저장
	 * @param pSessionID 세션아이디
	 * @param pXKType AppReq 이벤트를 받을 수 있는 XK (악성코드 방어, 개인정보유출방지, 모두 받을 수 있음)방식
	 * @param pEncAlg 암호화에 사용하는 알고리즘.
	 *                     ("RSA1024", "RSA2048", "ARIA128", "ARIA256")
	 * @param pClientCert 암호화에 사용하는 Client의 cert
	 * @exception RepositoryException
	 */
	public void addHelloSession(String pSessionID,
								int pXKType,
								String pEncAlg,
								String pClientCert)
		throws RepositoryException;
	
	/**
	 * Hello 이벤트 이후 Hello 응답 이벤트 실패 시 update<br>
	 * update 이전에 insert가 되어 있어야 한다.  
	 * @param pSessionID 세션 아이디
	 * @param pSessionKey 세션 키
	 * @param pEncAlg 암호화에 사용하는 알고리즘.
	 *                     ("RSA1024", "RSA2048", "ARIA128", "ARIA256")
	 * @param pClientCert 암호화에 사용하는 Client의 cert
	 * @param pAuthData HW, MA, CodeSignVer 등의 버전을 위한 XML 문서
	 * @exception RepositoryException
	 */
	public void updateServiceSession (String pSessionID, 
											String pSessionKey, 
											String pEncAlg, 
											String pClientCert,
											String pAuthData)
		throws RepositoryException;
	
	
	/**
	 * AppReq 이벤트 이후 세션 정보를 추가하는 메서드
	 * @param pSessionID 세션 아이디
	 * @param pSessionKey 세션 키
	 * @param pEncAlg 암호화에 사용하는 알고리즘.
	 *                     ("RSA1024", "RSA2048", "ARIA128", "ARIA256")
	 * @param pClientCert 암호화에 사용하는 Client의 cert
	 * @param pStatus 톰캣파트의 현재 상태값
	 * @param pAuthData HW, MA, CodeSignVer 등의 버전을 위한 XML 문서
	 * @param pXKIndex 클라이언트가 사용하는 xk (악성코드 방어, 개인정보유출방지 어느것을 사용핬는지 구분)index
	 * @throws RepositoryException
	 */
	public void updateServiceSession (String pSessionID, 
												String pSessionKey, 
												String pEncAlg, 
												String pClientCert, 
												String pAuthData, 
												int pStatus, 
												int pXKIndex)
		throws RepositoryException;
	
	/**
	 * 암호화 된 데이타를 해석하는 메서드
	 * @param pData 암호화된 데이타.
	 * @param pSessionKey 세션 키
	 * @return decrypted data
	 */
	public String[] unpack(String pData, 
										String pSessionKey)
		throws RepositoryException;
	
	/**
	 * Decodes pData with pSessionKey into a String array; takes the same arguments and returns the
	 * same type as unpack.
	 */
	public String[] encryptUnpack(String pData, 
											String pSessionKey)
		throws RepositoryException;
	
	/**
	 * 세션ID를 데이터베이스에서 삭제하는 메서드
	 * @param pSessionID 세션아이디
	 * @exception RepositoryException
	 */
	public void deleteSession (String pSessionID)
		throws RepositoryException;
	
	/**
	 * 세션 정보를 조회할 수 있도록 되어 있는 메서드
	 * @param pSessionID 세션ID
	 * @exception RepositoryException
	 * @return HelloSessionSet 세션 정보
	 */
	public HelloSessionSet getHelloSession(String pSessionID)
		throws RepositoryException;
	
	/**
	 * Returns the named column of the current rs row as a String; ConstantsForRepository defines
	 * the STRING, INTEGER, DATE and BLOB tags that type can take.
	 */
	public String getValueFromResultSet(ResultSet rs, String strColumnName, String type)
		throws RepositoryException, SQLException;
	
	/**
	 * nIndex follows PreparedStatement numbering, which starts at 1. objType is an Object, not a
	 * String tag.
	 */
	public void setValueToStmt(PreparedStatement ps, 
			int nIndex, 
			Object obj, 
			Object objType)
	throws RepositoryException, SQLException;
}
