/*
 * Runs the PDU handshake against the test server. A ClientHello carrying the client certificate
 * gets back a ServerHello that holds a new session id and the server certificate. A ServiceRequest
 * for that session, signed with the client key over the ServerHello's hash, gets back a number
 * keypad's indexes, and typing with these indexes unpacks on /xkunpack. Each PDU is a header line
 * "1.0|1.0|type|session" followed by a "|"-separated body, sent base64-encoded in the data form
 * field, and each failure comes back as an error PDU of type 0007.
 */
package com.nortevia.xk.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortevia.xk.XKTestServer;
import com.nortevia.xk.common.XKConstants;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

/** The PDU protocol over /xkservice, with PDUs in the XKService stand-in's format. */
public class XKServiceTest {

	/** sends the PDU and gives the answer's PDU */
	private static String service(String pPDU) throws Exception {
		// The base64 text is URL-encoded because its +, / and = characters would otherwise break
		// the form field.
		String aAnswer = XKTestServer.postText("/xkservice", "data=" + URLEncoder.encode(
				Base64.getEncoder().encodeToString(pPDU.getBytes(StandardCharsets.UTF_8)), "UTF-8"));
		return new String(Base64.getDecoder().decode(aAnswer), StandardCharsets.UTF_8);
	}

	private static String hash(String pPDU) throws Exception {
		// The SHA-256 of a PDU's UTF-8 bytes, in base64, links each step to the one before: the
		// ServiceRequest carries the ServerHello's hash, and the unpack uses the response's hash
		// as its token.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(pPDU.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] resource(String pName) throws Exception {
		return XKServiceTest.class.getResourceAsStream("/" + pName).readAllBytes();
	}

	private static String sign(byte[] pData) throws Exception {
		Signature aSignature = Signature.getInstance("SHA256withRSA");
		// The client private key is read as PKCS#8 DER from the test resources.
		aSignature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(resource("client.key.der"))));
		aSignature.update(pData);
		return Base64.getEncoder().encodeToString(aSignature.sign());
	}

	private static String clientHello(byte[] pClientCert) {
		// Type 0001 with session 00000000, since no session exists yet; the last body field is the
		// DER certificate in base64.
		return "1.0|1.0|0001|00000000\nclienthash|15|" + Base64.getEncoder().encodeToString(pClientCert);
	}

	/** a ServiceRequest for the session of the ServerHello, signed over the signed bytes, made at the time */
	private static String serviceRequest(String pServerHello, byte[] pSigned, long pTime) throws Exception {
		// The session id is the fourth header field of the ServerHello.
		String aSessionId = pServerHello.substring(0, pServerHello.indexOf('\n')).split("\\|")[3];
		// The time goes out as hexadecimal milliseconds.
		return "1.0|1.0|0003|" + aSessionId + "\n" + hash(pServerHello) + "|" + Long.toHexString(pTime) + "|1.0|1.0|1234567890|"
				+ sign(pSigned) + "|number";
	}

	private static String error(int pCode) {
		// The code is written as eight uppercase hex digits, so 331001 becomes 00050CF9.
		return "1.0|1.0|0007|\n" + String.format("%08X", pCode);
	}

	@Test
	public void aClientHelloAndAServiceRequestGiveAKeypad() throws Exception {
		String aServerHello = service(clientHello(resource("client.der")));
		String[] aHeader = aServerHello.substring(0, aServerHello.indexOf('\n')).split("\\|");
		String[] aBody = aServerHello.substring(aServerHello.indexOf('\n') + 1).split("\\|");
		assertEquals("0002", aHeader[2]);
		assertEquals(8, aHeader[3].length());
		// The second body field of the ServerHello must be one of these four values.
		assertTrue(Arrays.asList("0001", "0002", "0004", "0008").contains(aBody[1]));
		assertEquals(Base64.getEncoder().encodeToString(XKConfigManager.getInstance().getServerCert()), aBody[2]);

		// The signature covers the raw hash bytes, so the base64 hash is decoded first.
		String aResponse = service(serviceRequest(aServerHello, Base64.getDecoder().decode(hash(aServerHello)), System.currentTimeMillis()));
		// The answer is of type 0004 for the same session, and its body starts with 0258 followed
		// by the comma-separated indexes.
		assertTrue(aResponse, aResponse.startsWith("1.0|1.0|0004|" + aHeader[3] + "\n0258|"));
		String aTyped = XKTestServer.type(Arrays.asList(aResponse.substring(aResponse.indexOf("0258|") + 5).split(",")), XKConstants.NUMPAD, "4711", 0, 0);
		// With streamtype=1, the unpack answer is "code#message#text", with the text in base64.
		assertEquals("0#index unpack operation is success#" + Base64.getEncoder().encodeToString("4711".getBytes()),
				XKTestServer.postText("/xkunpack", "xksessionId=" + aHeader[3] + "&xkauthdata=" + URLEncoder.encode(hash(aResponse), "UTF-8")
						+ "&xkindex=" + aTyped + "&streamtype=1"));
	}

	@Test
	public void failuresComeBackAsErrorPDUs() throws Exception {
		// Empty data is posted directly, since service would encode it; the answer is still a
		// base64 error PDU.
		assertEquals(error(331001), new String(Base64.getDecoder().decode(XKTestServer.postText("/xkservice", "data=")), StandardCharsets.UTF_8));
		assertEquals(error(331008), service("no header line here"));

		byte[] aForged = resource("client.der");
		// Flipping the lowest bit of the certificate's last byte makes its verification fail.
		aForged[aForged.length - 1] ^= 1;
		assertEquals(error(10000 + 331016), service(clientHello(aForged)));

		String aServerHello = service(clientHello(resource("client.der")));
		// The signature covers bytes other than the ServerHello hash.
		assertEquals(error(20000 + 331015), service(serviceRequest(aServerHello, "other bytes".getBytes(), System.currentTimeMillis())));
		// The request time is 600000 ms, ten minutes, in the past.
		assertEquals(error(20000 + 331018), service(serviceRequest(aServerHello, Base64.getDecoder().decode(hash(aServerHello)),
				System.currentTimeMillis() - 600000)));
		// The session id is replaced with 00000000 while the hash and signature stay valid, so
		// only the session lookup fails.
		assertEquals(error(331004), service(serviceRequest(aServerHello.replaceFirst("\\|[0-9A-F]{8}\n", "|00000000\n"),
				Base64.getDecoder().decode(hash(aServerHello)), System.currentTimeMillis())));
	}
}
