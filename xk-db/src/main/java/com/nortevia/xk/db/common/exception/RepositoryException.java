/*
 * Checked exception that carries a numeric code and a detail message alongside the standard cause.
 * The 5000x constants pair each code with a message text. Callers such as RepositoryManager pass a
 * matching pair, for example 50003 with its message when a JNDI lookup fails. The detail message
 * sits in its own field rather than in Throwable's message, so read it with getDetailErrorMessage.
 */
package com.nortevia.xk.db.common.exception;

public class RepositoryException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public final static int REPOSITORY_EX_CODE_50001				= 50001;
	/**
	 * Messages that end in " : " leave room for the caller to append detail after the colon.
	 */
	public final static String REPOSITORY_EX_CODE_50001_MESSAGE		= "[DB fail]-[Unable to generate query because parameter is null] : ";

	public final static int REPOSITORY_EX_CODE_50002				= 50002;
	public final static String REPOSITORY_EX_CODE_50002_MESSAGE		= "[DB fail]-[Invalid query, can not execute] : ";

	public final static int REPOSITORY_EX_CODE_50003				= 50003;
	public final static String REPOSITORY_EX_CODE_50003_MESSAGE		= "[DB fail]-[Invalid jndi name.. lockup failed]";

	public final static int REPOSITORY_EX_CODE_50004				= 50004;
	public final static String REPOSITORY_EX_CODE_50004_MESSAGE		= "[DB fail]-[Unable to connect to the repository]";
	
	public final static int REPOSITORY_EX_CODE_50005				= 50005;
	public final static String REPOSITORY_EX_CODE_50005_MESSAGE		= "[DB fail]-[Invalid DataType] : ";
	
	public final static int REPOSITORY_EX_CODE_50006				= 50006;
	public final static String REPOSITORY_EX_CODE_50006_MESSAGE		= "[DB fail]-[Does not exist, can not be select, deleted or updated to] : ";
	
	public final static int REPOSITORY_EX_CODE_50007				= 50007;
	public final static String REPOSITORY_EX_CODE_50007_MESSAGE		= "[DB fail]-[Authentication failed] : ";
	
	public final static int REPOSITORY_EX_CODE_50008				= 50008;
	public final static String REPOSITORY_EX_CODE_50008_MESSAGE		= "[DB fail]-[Duplicated SessionID] : ";

	public final static int REPOSITORY_EX_CODE_50009				= 50009;
	public final static String REPOSITORY_EX_CODE_50009_MESSAGE		= "[fail]-[Properties Settings Failed] : ";
	
	/**
	 * Both constructors overwrite these defaults, so no instance built through them keeps 20300 or
	 * "unknown error".
	 */
	private int errorCode = 20300;
    private String errorMessage = "unknown error";
    
    /**
     * No cause and no Throwable message are set, so getMessage() returns null. The code and text
     * are reachable only through the getters.
     */
    public RepositoryException(int code, String errMsg) {
    	setDetailErrorCode(code);
        setDetailErroMsg(errMsg);
    }

    /**
     * super(e) makes e the cause, and by Throwable's rules getMessage() then returns e.toString().
     * The code and detail text still go to the class's own fields.
     */
    public RepositoryException(int code, String errMsg, Exception e) {
    	super(e);
    	setDetailErrorCode(code);
        setDetailErroMsg(errMsg);
    }
	
    private void setDetailErrorCode(int code) {
    	errorCode = code;
    }
    
    public int getDetailErrorCode() {
        return errorCode;
    }
    
    private void setDetailErroMsg(String errMsg) {
        this.errorMessage = errMsg;
    }

    public String getDetailErrorMessage() {
        return errorMessage;
    }
}
