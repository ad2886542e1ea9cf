/*
 * The servlet turns a session's packed keypad indexes back into the keys they stand for. doPost
 * reads the session id, auth data, comma-separated packed indexes and an optional stream type,
 * then checks the caller's address against an allow list. It asks the repository for the session's
 * pad index order and keypad type, plus a private exponent and modulus when input encryption is
 * on. matchPadIndex supplies the keys for that keypad type, which are paired position by position
 * with the pad indexes into a lookup map; each packed index is decoded if needed, looked up, and
 * its key appended. The result code, message and unpacked text go back either as a serialized
 * XKUnpackRequestSet or as a '#'-joined string with a Base64 payload.
 */
package com.nortevia.xk.servlet;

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
import com.nortevia.xk.util.Base64;
import com.nortevia.xk.util.Utils;
import com.nortevia.xk.util.XKSimpleRSA;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(urlPatterns="/xkunpack")
public class XKUnpack extends HttpServlet {

    private static final long serialVersionUID = 1759219477850936691L;

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

    /**
     * One repository per servlet instance, shared by every request that instance serves; doPost
     * calls only unpack or encryptUnpack on it.
     */
    private XKRepositoryInterface mRepositoryInterface;

    public XKUnpack() {
        mRepositoryInterface = new XKRepositoryImp();
    }

    /**
     * do Get
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * do Post
     */
    @Override
    protected void doPost(HttpServletRequest aRequest,
            HttpServletResponse aResponse) throws ServletException, IOException {

        // The object-stream branch keeps this type; the string branch replaces it with text/html.
        aResponse.setContentType("application/x-www-form-urlencoded");

        // Starts empty so that the error paths still send an empty unpacked string rather than
        // null.
        StringBuffer aUnpacked = new StringBuffer();
        PrintWriter aPrintWriter = null;
        String aResponseString = null;

        String aRemoteHost = null;

        String aSessionId_param = null;
        String aAuth_data_param = null;
        String aPacked_index_param = null;
        String aResponseStream_param = null;
        // Stays 0 when streamtype is absent, which selects the object-stream response.
        int aResponseStreamType = 0;
        String[] aPacked_index = null;
        String[] aReturn_index = null;

        String[] aPadIndexArray = null;
        String aInputEncryptOption = null;
        // Both stay 0 unless the encrypted branch sets them, and the loop decodes indexes only
        // when both are non-zero.
        int aPrivateKey = 0;
        int aMod = 0;

        int aReturnCode = 0;
        // Sent as is unless a check or exception below replaces it.
        String aReturnMessage = "index unpack operation is success";

        // Must run before the first getParameter call, or the parameters are decoded with the
        // container's default charset.
        aRequest.setCharacterEncoding("UTF-8");

        aRemoteHost = aRequest.getRemoteAddr();

        // '+' in base64 parameters arrives as ' ' after URL decoding
        aSessionId_param = aRequest.getParameter("xksessionId");
        if (aSessionId_param != null) {
            aSessionId_param = aSessionId_param.replace(" ", "+");
        }
        aAuth_data_param = aRequest.getParameter("xkauthdata");
        if (aAuth_data_param != null) {
            aAuth_data_param = aAuth_data_param.replace(" ", "+");
        }
        aPacked_index_param = aRequest.getParameter("xkindex");
        if (aPacked_index_param != null) {
            aPacked_index_param = aPacked_index_param.replace(" ", "+");
        }
        aResponseStream_param =aRequest.getParameter("streamtype");
        if (aResponseStream_param != null) {
            aResponseStream_param = aResponseStream_param.replace(" ", "+");
            // This parse happens outside the try block below, so its NumberFormatException is not
            // mapped to NUMBER_FORMATTING_ERR.
            aResponseStreamType = Integer.parseInt(aResponseStream_param);
        }

        // Session id, auth data and index are all required; streamtype is optional.
        if (aSessionId_param == null || aAuth_data_param == null || aPacked_index_param == null) {

            mLogger.debug("-- aSessionId_param : [" + aSessionId_param + "]");
            mLogger.debug("-- aAuth_data_param : [" + aAuth_data_param + "]");
            mLogger.debug("-- aPacked_index_param : [" + aPacked_index_param + "]");
            mLogger.debug("-- aResponseStream_param : [" + aResponseStream_param + "]");

            aReturnCode = XKErrorCode.NOT_UNPACK_PARAM_NULL.getCode();
            aReturnMessage = XKErrorCode.NOT_UNPACK_PARAM_NULL.getMessage();

        } else if (!XKConstants.UNPACK_ALLOW_IP.contains(aRemoteHost)
                && !XKConstants.UNPACK_ALLOW_IP.contains("null")) {

            mLogger.info("-- not allowed : [" + aRemoteHost + "]");

            aReturnCode = XKErrorCode.NOT_ALLOWED_UNPACK_REQUEST_HOST.getCode();
            aReturnMessage = XKErrorCode.NOT_ALLOWED_UNPACK_REQUEST_HOST
                    .getMessage();

        } else {

            mLogger.info("-- allowed : [" + aRemoteHost + "]");

            // For example, "12,5,33" gives three indexes, each resolving to one key, and the keys
            // are appended in that order.
            aPacked_index = aPacked_index_param.split(",");

            HashMap<Integer, String> aIndexMap = new HashMap<Integer, String>();

            aUnpacked = new StringBuffer();

            try {

                aInputEncryptOption = XKConfigManager.getInstance().getInputEncryptOption();

                if (aInputEncryptOption.equals("true")) {

                    // Used here as [0] comma-separated pad indexes, [1] keypad type, [2] private
                    // exponent, [3] modulus.
                    aReturn_index = mRepositoryInterface.encryptUnpack(aSessionId_param,
                            aAuth_data_param);

                    aPadIndexArray = aReturn_index[0].split(",");

                    aPrivateKey = Integer.parseInt(aReturn_index[2]);
                    aMod = Integer.parseInt(aReturn_index[3]);

                } else if (aInputEncryptOption.equals("false")) {

                    // Only [0] and [1] are read from this result.
                    aReturn_index = mRepositoryInterface.unpack(aSessionId_param,
                            aAuth_data_param);

                    aPadIndexArray = aReturn_index[0].split(",");
                }

                // Takes the first N keys of the pad named by the keypad type, where N is the
                // number of pad indexes.
                String[] aPAD = matchPadIndex(aPadIndexArray.length, aReturn_index[1]);

                // Pairs pad index i with key i; for example, pad indexes "40,7" and keys {"a","b"}
                // map 40 to "a" and 7 to "b". A repeated index keeps the later key.
                for (int i = 0; i < aPadIndexArray.length; i++) {
                    aIndexMap.put(Integer.parseInt(aPadIndexArray[i]), aPAD[i]);
                }

                for (int i = 0; i < aPacked_index.length; i++) {
                    // encrypted input: decode the packed index with the private key first
                    if (aPrivateKey != 0 && aMod != 0) {
                        XKSimpleRSA aSRSA = new XKSimpleRSA();
                        // The decoded value overwrites the packed entry, so the lookup below uses
                        // it.
                        aPacked_index[i] = Integer.toString(aSRSA.calculateMOD(
                                Integer.parseInt(aPacked_index[i]), aPrivateKey, aMod));
                    }
                    // A non-numeric entry throws NumberFormatException here and is reported as
                    // NUMBER_FORMATTING_ERR.
                    String aKey = aIndexMap.get(Integer.parseInt(aPacked_index[i]));
                    // an index that no key of the pad carries
                    if (aKey == null) throw new XKException(XKErrorCode.DEC_KEYPAD_INDEX_ERROR);
                    aUnpacked.append(aKey);
                }

            } catch (RepositoryException e) {
                aReturnCode = e.getDetailErrorCode();
                // Keeps only the text before the first ':' of the detail message; the unpacked
                // buffer is still empty, since repository calls come before the loop.
                aReturnMessage = e.getDetailErrorMessage().split(":")[0];
                e.printStackTrace();
            } catch (NumberFormatException e) {
                aReturnCode = XKErrorCode.NUMBER_FORMATTING_ERR.getCode();
                aReturnMessage = XKErrorCode.NUMBER_FORMATTING_ERR.getMessage("xkindex");
                // Drops any keys appended before the failing index, so a partial result is never
                // returned.
                aUnpacked = new StringBuffer();
            } catch (XKException e) {
                aReturnCode = e.getErrorCode();
                aReturnMessage = e.getMessage();
                aUnpacked = new StringBuffer();
            }

        }

        mLogger.debug("--- returnCode : " + aReturnCode);
        mLogger.debug("--- returnMessage : " + aReturnMessage);

        // Any stream type other than 0 selects the text response.
        if (aResponseStreamType == 0) {

            mLogger.debug("object Stream");
            ObjectOutputStream oos = new ObjectOutputStream(aResponse.getOutputStream());
            // The code is sent as a string inside the serialized object.
            oos.writeObject(new XKUnpackRequestSet(Integer.toString(aReturnCode), aReturnMessage, aUnpacked.toString()));
            oos.close();

        } else {

            String aEncodingString = null;

            String aTempString = new String(aUnpacked);
            // getBytes uses the platform default charset before Base64 encoding.
            aEncodingString = Base64.encode(aTempString.getBytes());

            mLogger.debug("String Stream");

            try {

                // For example, code 0, the default message and unpacked "ab" give "0#index unpack
                // operation is success#YWI=".
                aResponseString = aReturnCode + "#" + aReturnMessage + "#" + aEncodingString;

                // Set before getWriter so the writer encodes with UTF-8.
                aResponse.setContentType("text/html;charset=UTF-8");
                aResponse.setHeader("Cache-Control", "no-cache");
                aPrintWriter = aResponse.getWriter();

                aPrintWriter.print(aResponseString);

            } catch (IOException aException) {
                // Only a getWriter failure lands here; PrintWriter.print does not throw
                // IOException.
                mLogger.info("aResponse getWriter Error");
            }

        }

    }

    /**
     * Returns the first indexLength keys of the chosen pad; the clone keeps the shared constant
     * arrays from being changed through the result.
     */
    private String[] matchPadIndex(int indexLength, String aKeypadType) {
        String[] aIndexPad = new String[indexLength];
        String[] aPad = null;
        if(aKeypadType.equals("qwerty")){
            aPad = XKConstants.QWERTYPAD.clone();
        }else if(aKeypadType.equals("number")){
            aPad = XKConstants.NUMPAD.clone();
        }else if(aKeypadType.equals("letter")){
            aPad = XKConstants.LETTERPAD.clone();
        }else if(aKeypadType.equals("letteru")){
            aPad = XKConstants.LETTER_U_PAD.clone();
        }else if(aKeypadType.equals("letterl")){
            aPad = XKConstants.LETTER_L_PAD.clone();
        }else if(aKeypadType.equals("qwertysmart")){
            aPad = XKConstants.QWERTYPAD_SMART_PAD.clone();
        }else if(aKeypadType.equals("qwertynew")){
            aPad = XKConstants.QWERTYPAD_NEW.clone();
        }

        for (int i = 0; i < aIndexPad.length; i++) {
            aIndexPad[i] = aPad[i];
        }

        return aIndexPad;
    }

    /**
     * Creates a session end to end: a new id, an algorithm list from flag bits, a stored hello
     * session, a read-back, an index from the session key, a removal timer and a service-session
     * update. Returns the id and auth data.
     */
    @SuppressWarnings("unused")
    private String[] dbTest() {
        XKRepositoryInterface aRepositoryInterface = new XKRepositoryImp();
        HelloSessionSet aHelloSessionSet = null;
        String aReturnProtocolHash = null;
        String aClientCertb64 = null;
        String aSessionKey = "sxLjYSzxanMZO4bs4P7MXA==";
        String aKeypadType = "qwerty";
        int aEncAlgFlag = 15;

        String aSessionId = Utils.makeSessionId();
        // Clears a shared static list, which other users of ENCAlgorithm also see.
        XKConstants.ENCAlgorithm.algorithmList.clear();

        // With flag 15, all four bits (1, 2, 4, 8) are set, so all four algorithms are added.
        if ((1 & aEncAlgFlag) == 1) {
            XKConstants.ENCAlgorithm.algorithmList.add(1);
        }
        if ((2 & aEncAlgFlag) == 2) {
            XKConstants.ENCAlgorithm.algorithmList.add(2);
        }
        if ((4 & aEncAlgFlag) == 4) {
            XKConstants.ENCAlgorithm.algorithmList.add(4);
        }
        if ((8 & aEncAlgFlag) == 8) {
            XKConstants.ENCAlgorithm.algorithmList.add(8);
        }

        // Picks one listed algorithm as four hex digits; for example, 8 becomes "0008", which
        // parses back to 8 when stored.
        String aEncAlgorithmHex = String.format("%04X", XKConstants.ENCAlgorithm.getRandomEncAlgorithm());

        try {
            if (!aRepositoryInterface.checkDuplicateSessionid(aSessionId)) {
                aRepositoryInterface.addHelloSession(aSessionId,
                        Integer.parseInt(aEncAlgorithmHex, 16),
                        "MIIClzCCAgCgAwIBAgIBFDANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJrcjESMBAGA1UEChMJU29mdGZvcnVtMRMwEQYDVQQDEwpSb290IENBIDAxMB4XDTEyMDUxNDA0NTcyMFoXDTM3MDUwODA0NTQ1OFowVDELMAkGA1UEBhMCa3IxEjAQBgNVBAoTCVNvZnRmb3J1bTEYMBYGA1UECxMPWGVjdXJlQXBwU2hpZWxkMRcwFQYDVQQDEw5DbGllbnQgQ2VydCAwMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAgb8LK8rCuOq1kZ4iAa6jMsD21y5+Y7IJZXv2ApkqlVYQxItyMUmRjdKil2m/V/aIZ6Vj7NJtVOfSUucAgZ0xiIQOGNJOczF3ZAuaU+T4c3S5QWU3uGGu5aSAKhcM0+4SFcgnpmcZnSivaLYftNOYry8mVxzewZXyq1a04x8lbLkCAwEAAaOBljCBkzBeBgNVHSMEVzBVgBS96+v6hZuFWIOT87BomxU950IUHqE6pDgwNjELMAkGA1UEBhMCa3IxEjAQBgNVBAoTCVNvZnRmb3J1bTETMBEGA1UEAxMKUm9vdCBDQSAwMYIBATAdBgNVHQ4EFgQUTtFPLj8EiEOfpR/l9tEVj9HZ7JYwEgYDVR0TAQH/BAgwBgEB/wIBATANBgkqhkiG9w0BAQUFAAOBgQADV3MJ06DBGFKUl0giWtkv5V8/aPxHqajoSQLkCIaFZuxSy8j0ctMD8R/r5HDHQoMA1QDkvOqvA1r/bg79aQ1UInY913HdDXIU7yqgbLbJwOsURAgudPxGBZ/WNy1nXSCXn4ANjqgd18iP+mJ1zhKst5eRWJMkNyDwfVwSnidG0g==",
                        "7VZ3tFJeYMrSCY8AsLlXkiDzuwcQO05taaohGZcJLT8=");
            } else {
                new RepositoryException(
                        RepositoryException.REPOSITORY_EX_CODE_50008,
                        RepositoryException.REPOSITORY_EX_CODE_50008_MESSAGE);
            }

            // Reads the stored session back, so the values below come from the repository rather
            // than the locals set above.
            aHelloSessionSet = aRepositoryInterface.getHelloSession(aSessionId);

            aEncAlgorithmHex = String.format("%04X", aHelloSessionSet.getEncAlg());
            aReturnProtocolHash = aHelloSessionSet.getAuthData();
            aClientCertb64 = aHelloSessionSet.getClientCert();

            // The index is derived from the fixed session key and stored with the keypad type in
            // the service-session update.
            XKIndexManager aIndexManager = new XKIndexManager(aSessionKey);
            String aIndex = aIndexManager.getIndex();

            XKSessionRemoveTimer aSessionRemoveTimer = XKSessionRemoveTimer
                    .getInstance();
            // The removal timer starts before the service session is updated.
            aSessionRemoveTimer.start(aRepositoryInterface, aSessionId);

            aRepositoryInterface.updateServiceSession(aSessionId, aSessionKey,
                    aKeypadType, aIndex, aReturnProtocolHash);

        } catch (RepositoryException e) {
            System.out.println(e.getDetailErrorCode() + " : "
                    + e.getDetailErrorMessage());
            e.printStackTrace();
        }

        String[] returnString = new String[2];
        returnString[0] = aSessionId;
        returnString[1] = aReturnProtocolHash;

        return returnString;

    }

}
