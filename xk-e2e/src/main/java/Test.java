import com.nortevia.xk.e2e.XKUnpackRequest;
import com.nortevia.xk.e2e.XKUnpackRequestSet;

public class Test {

	public static void main(String[] args){
		String url = "http://192.168.60.214:8080/xecurekeypad/xkunpack";	// KeypadServlet url (required parameter)
		String aSessionId = "B2D5FA37";										// StartXK Request Session ID (required parameter)
		String aSecToken = "7VZ3tFJeYMrSCY8AsLlXkiDzuwcQO05taaohGZcJLT8=";	// StartXK Request Authentication Data (required parameter)
		String aPackedIndex = "92,89,20,26";								// Encrypted Input value(required parameter)
		
		// Arguments, when given, replace the four values: url, session id, token, packed index
		if(args.length >= 4){
			url = args[0];
			aSessionId = args[1];
			aSecToken = args[2];
			aPackedIndex = args[3];
		}
		
		// Constructor arguments( url, SID, SecToken, PackedInput)
		// Upper value are required
		XKUnpackRequestSet xkSet = null;
		XKUnpackRequest xkRequest = new XKUnpackRequest(url, aSessionId,  aSecToken, aPackedIndex);
		xkSet = xkRequest.request();
		
		System.out.println("rCode : " + xkSet.getResultCode());
		System.out.println("rMessage : " + xkSet.getResultMessage());
		System.out.println("rUnpackInput : " + xkSet.getResultValue());
		
	}
	
}
