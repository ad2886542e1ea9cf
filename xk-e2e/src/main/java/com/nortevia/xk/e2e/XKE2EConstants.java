package com.nortevia.xk.e2e;

public class XKE2EConstants {


	public static class Unpack_Param {
		
        public static final String SESSION_ID = "xksessionId";          // Request ID
        public static final String AUTH_DATA = "xkauthdata";            // Request Security Token
        public static final String PACKED_INDEX = "xkindex";          	// Encrypted Packed Inputs (Input Index) 
        
        public static final String RESPONSE_STREAM_TYPE = "streamtype";	// Response Stream Type
        public static final String RETURN_CODE = "xkReturnCode"; 		// Response value (Result Code)
        public static final String RETURN_MESSAGE = "xkReturnMsg"; 	// Response value (Result Messages)
    
	}
	
}
