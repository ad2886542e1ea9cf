/*
 * Turns a comma-separated list of packed keypad indices into the text the user typed. The
 * constructor only stores the session id, token and packed list. `unpack` asks the repository for
 * the session's pad indices and keypad type, using either the encrypted or the plain lookup
 * depending on the config option. It pairs each pad index with a key label, optionally converts
 * each packed value with the session's RSA numbers, and joins the labels it finds.
 * `unpackReturnString` wraps that result as "code#message#Base64 value", and every failure comes
 * back as a code and message instead of an exception.
 */
package com.nortevia.xk;

import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKIndexManager;
import com.nortevia.xk.common.XKSessionRemoveTimer;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.db.common.HelloSessionSet;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.common.implement.XKRepositoryImp;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;
import com.nortevia.xk.e2e.XKUnpackRequestSet;
import com.nortevia.xk.servlet.XKConfigManager;
import com.nortevia.xk.util.Base64;
import com.nortevia.xk.util.Utils;
import com.nortevia.xk.util.XKSimpleRSA;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKLocalUnpack {
    /**
     * Keyed to the runtime class, so a subclass logs under its own name.
     */
    protected Logger      mLogger              = LoggerFactory.getLogger(getClass());
    
    /**
     * Used only by `unpack`; `dbTest` builds a repository of its own.
     */
    private XKRepositoryInterface mRepositoryInterface = new XKRepositoryImp();
    
    /**
     * These three hold the constructor arguments, and `unpack` rewrites them in place when it
     * turns spaces into '+'. Doing that twice gives the same result, so calling `unpack` again on
     * the same object is harmless.
     */
    private String                mSessionId          = new String();
    private String                mSecToken           = new String();
    private String                mPackedIndex        = new String();
    
    /**
     * Stores the arguments without checking them; null values are only logged later, inside
     * `unpack`.
     */
    public XKLocalUnpack(String aSessionId, String aSecToken, String aPackedIndex){
        
        mSessionId              = aSessionId;
        mSecToken               = aSecToken;
        mPackedIndex            = aPackedIndex;
    }
    
    /**
     * Calls `unpack` and flattens its result into one string. For example, code 0, message M and
     * value V become "0#M#" followed by the Base64 text of V's bytes.
     */
    public String unpackReturnString(){
        String aResponseString = null;
        int aReturnCode = 0;
        String aReturnMessage = "index unpack operation is success";

        XKUnpackRequestSet aXKUnpackRequestSet = unpack();
        
        // A missing result code leaves the default of 0 in place.
        if(aXKUnpackRequestSet.getResultCode() != null)
            aReturnCode = Integer.parseInt(aXKUnpackRequestSet.getResultCode());
        
        aReturnMessage = aXKUnpackRequestSet.getResultMessage();
        String aTempString  = aXKUnpackRequestSet.getResultValue();
        String aEncodingString = null;
        // `getBytes()` uses the platform default charset. On failure the value is empty, so the
        // third field is the encoding of no bytes.
        aEncodingString = Base64.encode(aTempString.getBytes());
        mLogger.debug("String Stream");

        aResponseString  = aReturnCode +"#" + aReturnMessage + "#" + aEncodingString;
        return aResponseString;
    }
    
    /**
     * The first try block only normalises and splits the input. The second does the lookup, and
     * its catch blocks turn every failure into a code and message with an empty value.
     */
    public XKUnpackRequestSet unpack(){
        StringBuffer aUnpacked  = new StringBuffer();
        String[]     aPacked_index   = null;
        String[]     aReturn_index   = null;
        String[]     aPadIndexArray  = null;
        String       aInputEncryptOption = null;
        int          aPrivateKey     = 0;
        int          aMod            = 0;
        int          aReturnCode     = 0;
        String       aReturnMessage  = "index unpack operation is success";

        try  {                
            // A null is only logged here. The `replace` call below then throws, and the catch just
            // after that only prints the error, leaving `aPacked_index` null.
            if(mSessionId == null)  mLogger.info("-- Session ID is NULL");
            if(mSecToken == null)    mLogger.info("-- Token is NULL");
            if(mPackedIndex == null) mLogger.info("-- Packed Index is NULL");

            // replace ' ' with '+'
            mSessionId = mSessionId.replace(" ", "+");
            mSecToken = mSecToken.replace(" ", "+");
            mPackedIndex = mPackedIndex.replace(" ", "+");
            
            mLogger.debug("-- SessionId : [" + mSessionId + "]");
            // The token is masked in the log while the other two values are written out.
            mLogger.debug("-- Token : [****]");
            mLogger.debug("-- Packed_index : ["+mPackedIndex+"]");
            
            // "12,7,30" gives three entries. Each one must later parse as an int, or the generic
            // catch reports an internal failure.
            aPacked_index = mPackedIndex.split(",");
            aUnpacked = new StringBuffer();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
        // Maps a pad index number to the key label found at that position.
        HashMap<Integer, String> aIndexMap = new HashMap<Integer,String>();
        
        try {
            // Only the exact strings "true" and "false" choose a branch. Any other value leaves
            // `aPadIndexArray` null, so `.length` below throws and the error ends in the generic
            // catch as an internal failure.
            aInputEncryptOption = XKConfigManager.getInstance().getInputEncryptOption();
            if(aInputEncryptOption.equals("true")) {
                // Reads four entries from the result: [0] the comma list of pad indices, [1] the
                // keypad type, [2] the private exponent and [3] the modulus.
                aReturn_index   = mRepositoryInterface.encryptUnpack(mSessionId, mSecToken);
                aPadIndexArray  = aReturn_index[0].split(",");
                aPrivateKey     = Integer.parseInt(aReturn_index[2]);
                aMod            = Integer.parseInt(aReturn_index[3]);
            }
            else if (aInputEncryptOption.equals("false")) {
                // Uses only entries [0] and [1]. `aPrivateKey` and `aMod` stay 0, so the RSA step
                // in the loop is skipped.
                aReturn_index = mRepositoryInterface.unpack(mSessionId, mSecToken);
                aPadIndexArray  = aReturn_index[0].split(",");
            }
            // Gets one label per pad index, taken in order from the pad chosen by the keypad type.
            String[] aPAD = matchPadIndex(aPadIndexArray.length, aReturn_index[1]);

            // Pairs the lists by position: for indices "5,9", 5 maps to the pad's first label and
            // 9 to its second. A repeated index keeps the label of its last position.
            for (int i=0; i<aPadIndexArray.length;i++)
                aIndexMap.put(Integer.parseInt(aPadIndexArray[i]), aPAD[i]);

            for (int i=0; i<aPacked_index.length; i++)    {
                // Both numbers must be non-zero, which only happens on the encrypted branch.
                if(aPrivateKey != 0 && aMod != 0){
                    XKSimpleRSA aSRSA = new XKSimpleRSA();
                    // The packed value, private exponent and modulus go through `calculateMOD`,
                    // and its result replaces the packed entry before the map lookup.
                    aPacked_index[i] = Integer.toString(aSRSA.calculateMOD(Integer.parseInt(aPacked_index[i]), aPrivateKey, aMod));
                }
                String aKey = aIndexMap.get(Integer.parseInt(aPacked_index[i]));
                // an index that no key of the pad carries
                if (aKey == null) throw new XKException(XKErrorCode.DEC_KEYPAD_INDEX_ERROR);
                // Labels are appended in the order of the packed list, so that order decides the
                // order of the output.
                aUnpacked.append(aKey);
            }
        } catch (RepositoryException e) {
            // The repository calls come before any label is appended, so the value stays empty
            // here. Only the message text before the first ':' is kept.
            aReturnCode = e.getDetailErrorCode();
            aReturnMessage = e.getDetailErrorMessage().split(":")[0];
            e.printStackTrace();
        }
        catch (XKException e) {
            // Covers the unknown-index case. Any labels already appended are dropped so that no
            // partial text is returned.
            aReturnCode = e.getErrorCode();
            aReturnMessage = e.getMessage();
            aUnpacked = new StringBuffer();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Catches everything else, such as bad numbers, missing array entries or an unknown
            // keypad type.
            aReturnCode = XKErrorCode.ITERNAL_FUNCTION_FAILED.getCode();
            aReturnMessage = XKErrorCode.ITERNAL_FUNCTION_FAILED.getMessage();
            aUnpacked = new StringBuffer();
        }
        
        mLogger.debug("--- returnCode : "+ aReturnCode);
        mLogger.debug("--- returnMessage : "+ aReturnMessage);

        return new XKUnpackRequestSet(Integer.toString(aReturnCode), aReturnMessage, aUnpacked.toString());
    }
    
    /**
     * Copies the first `indexLength` labels of the chosen pad. An unknown type leaves `aPad` null,
     * and a count larger than the pad throws; `unpack` reports either case as an internal failure.
     * With a count of 0 it returns an empty array whatever the type.
     */
    private String[] matchPadIndex(int indexLength, String aKeypadType) {
        String[] aIndexPad = new String[indexLength];
        String[] aPad = null;

        if (aKeypadType.equals("qwerty")) {
            // Each pad is copied with `clone()`, so the shared constant array is never handed out.
            aPad = XKConstants.QWERTYPAD.clone();
        }
        else if (aKeypadType.equals("number")) {
            aPad = XKConstants.NUMPAD.clone();
        }
        else if (aKeypadType.equals("letter")) {
            aPad = XKConstants.LETTERPAD.clone();
        }
        else if (aKeypadType.equals("letteru")) {
            aPad = XKConstants.LETTER_U_PAD.clone();
        }
        else if (aKeypadType.equals("letterl")) {
            aPad = XKConstants.LETTER_L_PAD.clone();
        }
        else if (aKeypadType.equals("qwertysmart")) {
            aPad = XKConstants.QWERTYPAD_SMART_PAD.clone();
        }
        else if (aKeypadType.equals("qwertynew")) {
            aPad = XKConstants.QWERTYPAD_NEW.clone();
        }
        
        for(int i=0; i<aIndexPad.length; i++){
            aIndexPad[i] = aPad[i]; 
        }
        
        return aIndexPad;
    }
    
    /**
     * Creates a hello session with fixed values, reads it back, builds an index from the session
     * key and starts the removal timer. It then stores the service session and returns the session
     * id and auth data. After a repository error the auth data may still be null.
     */
    private String[] dbTest(){
        XKRepositoryInterface aRepositoryInterface = new XKRepositoryImp();
        HelloSessionSet aHelloSessionSet = null;
        String aReturnProtocolHash    = null;
        String aClientCertb64 = null;
        String aSessionKey = "sxLjYSzxanMZO4bs4P7MXA==";
        String aKeypadType = "qwerty";
        // 15 sets all four low bits, so all four algorithm flags are added below.
        int aEncAlgFlag = 15;

        String aSessionId             = Utils.makeSessionId();
        
        // Clears a static list shared by the whole program before refilling it from the flag bits.
        XKConstants.ENCAlgorithm.algorithmList.clear();

        if ((0x00000001 & aEncAlgFlag) == 0x00000001) {
            XKConstants.ENCAlgorithm.algorithmList.add(0x00000001);
        }
        if ((0x00000002 & aEncAlgFlag) == 0x00000002) {
            XKConstants.ENCAlgorithm.algorithmList.add(0x00000002);
        }
        if ((0x00000004 & aEncAlgFlag) == 0x00000004) {
            XKConstants.ENCAlgorithm.algorithmList.add(0x00000004);
        }
        if ((0x00000008 & aEncAlgFlag) == 0x00000008) {
            XKConstants.ENCAlgorithm.algorithmList.add(0x00000008);
        }

        // Picks one algorithm at random from the list and writes it as four uppercase hex digits,
        // so 8 becomes "0008". It is parsed back with radix 16 for the insert.
        String aEncAlgorithmHex = String.format("%04X", XKConstants.ENCAlgorithm.getRandomEncAlgorithm());

        try{
            // The hello session is only added when the new id is not already stored.
            if (!aRepositoryInterface.checkDuplicateSessionid(aSessionId)) {
            	aRepositoryInterface.addHelloSession(aSessionId, Integer.parseInt(aEncAlgorithmHex, 16),"MIIClzCCAgCgAwIBAgIBFDANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJrcjESMBAGA1UEChMJU29mdGZvcnVtMRMwEQYDVQQDEwpSb290IENBIDAxMB4XDTEyMDUxNDA0NTcyMFoXDTM3MDUwODA0NTQ1OFowVDELMAkGA1UEBhMCa3IxEjAQBgNVBAoTCVNvZnRmb3J1bTEYMBYGA1UECxMPWGVjdXJlQXBwU2hpZWxkMRcwFQYDVQQDEw5DbGllbnQgQ2VydCAwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAgb8LK8rCuOq1kZ4iAa6jMsD21y5+Y7IJZXv2ApkqlVYQxItyMUmRjdKil2m/V/aIZ6Vj7NJtVOfSUucAgZ0xiIQOGNJOczF3ZAuaU+T4c3S5QWU3uGGu5aSAKhcM0+4SFcgnpmcZnSivaLYftNOYry8mVxzewZXyq1a04x8lbLkCAwEAAaOBljCBkzBeBgNVHSMEVzBVgBS96+v6hZuFWIOT87BomxU950IUHqE6pDgwNjELMAkGA1UEBhMCa3IxEjAQBgNVBAoTCVNvZnRmb3J1bTETMBEGA1UEAxMKUm9vdCBDQSAwMYIBATAdBgNVHQ4EFgQUTtFPLj8EiEOfpR/l9tEVj9HZ7JYwEgYDVR0TAQH/BAgwBgEB/wIBATANBgkqhkiG9w0BAQUFAAOBgQADV3MJ06DBGFKUl0giWtkv5V8/aPxHqajoSQLkCIaFZuxSy8j0ctMD8R/r5HDHQoMA1QDkvOqvA1r/bg79aQ1UInY913HdDXIU7yqgbLbJwOsURAgudPxGBZ/WNy1nXSCXn4ANjqgd18iP+mJ1zhKst5eRWJMkNyDwfVwSnidG0g==","7VZ3tFJeYMrSCY8AsLlXkiDzuwcQO05taaohGZcJLT8=");
            }
            else {
            	new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50008, RepositoryException.REPOSITORY_EX_CODE_50008_MESSAGE);
            }
            aHelloSessionSet = aRepositoryInterface.getHelloSession(aSessionId);
            // Replaces the locally chosen algorithm with the value that was actually stored.
            aEncAlgorithmHex = String.format("%04X", aHelloSessionSet.getEncAlg());
            aReturnProtocolHash = 	aHelloSessionSet.getAuthData();
            aClientCertb64 =	aHelloSessionSet.getClientCert();
            
        	XKIndexManager aIndexManager = new XKIndexManager(aSessionKey);
        	String aIndex = aIndexManager.getIndex();
        	// The removal timer is started for this session before its service session is written.
        	XKSessionRemoveTimer aSessionRemoveTimer = XKSessionRemoveTimer.getInstance();
        	aSessionRemoveTimer.start(aRepositoryInterface, aSessionId);
        	aRepositoryInterface.updateServiceSession(aSessionId, aSessionKey, aKeypadType, aIndex, aReturnProtocolHash);
        }
        catch(RepositoryException e){
            // Repository errors are printed and the method still returns its two-element array.
            System.out
                            .println(e.getDetailErrorCode() + " : " + e.getDetailErrorMessage());
            e.printStackTrace();
        }
        
        String[] returnString = new String[2];
        returnString[0] = aSessionId;
        returnString[1] = aReturnProtocolHash;
        
        return returnString;
    }
}
