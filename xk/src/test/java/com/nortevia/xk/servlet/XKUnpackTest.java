/*
 * Checks /xkunpack, /xkscriptservice and the client classes against keypad sessions opened through
 * XKTestServer.KeypadSession. A session's token and its typed indexes unpack to the typed text
 * exactly once; after that, or after the session expires, the same request gives 50006. The tests
 * check the error codes for a wrong token, an unknown session, missing fields and a blocked caller
 * address, and some tests change the shared XKConstants settings only inside try/finally.
 */
package com.nortevia.xk.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nortevia.xk.XKLocalUnpack;
import com.nortevia.xk.XKTestServer;
import com.nortevia.xk.XKTestServer.KeypadSession;
import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.common.implement.XKRepositoryImp;
import com.nortevia.xk.e2e.XKUnpackRequest;
import com.nortevia.xk.e2e.XKUnpackRequestSet;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.Test;

public class XKUnpackTest {

	/** the unpack answer of streamtype 0, "code|message|text" */
	private static String unpack(String pSessionId, String pToken, String pIndexes) throws Exception {
		// With streamtype=0, the answer is a Java-serialized XKUnpackRequestSet rather than text.
		byte[] aAnswer = XKTestServer.post("/xkunpack", "xksessionId=" + pSessionId + "&xkauthdata=" + URLEncoder.encode(pToken, "UTF-8")
				+ "&xkindex=" + pIndexes + "&streamtype=0");
		try (ObjectInputStream aIn = new ObjectInputStream(new ByteArrayInputStream(aAnswer))) {
			XKUnpackRequestSet aSet = (XKUnpackRequestSet) aIn.readObject();
			return aSet.getResultCode() + "|" + aSet.getResultMessage() + "|" + aSet.getResultValue();
		}
	}

	@Test
	public void theScriptServiceGivesTheServerKey() throws Exception {
		RSAPublicKey aKey = (RSAPublicKey) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(XKConfigManager.getInstance().getServerCert())).getPublicKey();
		// tag=0 answers with the server certificate's RSA modulus and public exponent in hex,
		// separated by a comma.
		assertEquals(aKey.getModulus().toString(16) + "," + aKey.getPublicExponent().toString(16),
				XKTestServer.postText("/xkscriptservice", "tag=0"));
	}

	@Test
	public void aKeypadSessionUnpacksOnceToTheTypedText() throws Exception {
		KeypadSession aSession = new KeypadSession("qwerty", false);
		String aTyped = aSession.type(XKConstants.QWERTYPAD, "aZ!7");

		assertEquals("0|index unpack operation is success|aZ!7", unpack(aSession.mSessionId, aSession.mToken, aTyped));
		// The same request again gives 50006, so a successful unpack ends the session.
		assertEquals("50006", unpack(aSession.mSessionId, aSession.mToken, aTyped).split("\\|")[0]);
	}

	@Test
	public void encryptedIndexesUnpackAsText() throws Exception {
		KeypadSession aSession = new KeypadSession("qwertynew", true);
		String aAnswer = XKTestServer.postText("/xkunpack", "xksessionId=" + aSession.mSessionId + "&xkauthdata=" + aSession.mToken
				+ "&xkindex=" + aSession.type(XKConstants.QWERTYPAD_NEW, "p w\"") + "&streamtype=1");

		assertEquals("0#index unpack operation is success#" + Base64.getEncoder().encodeToString("p w\"".getBytes()), aAnswer);
	}

	@Test
	public void errorsComeBackWithTheirCodes() throws Exception {
		// An unknown pad type comes back as the session's answer text, not as an exception.
		assertEquals("error,331024", new KeypadSession("dvorak", false).mAnswer);
		assertEquals("error,331004", XKTestServer.postText("/xkscriptservice", "tag=1&padType=number&o=x"));

		KeypadSession aSession = new KeypadSession("number", false);
		String aTyped = aSession.type(XKConstants.NUMPAD, "2024");
		// A request without xkauthdata and xkindex gives 331023 in the "#"-separated streamtype 1
		// form.
		assertEquals("331023", XKTestServer.postText("/xkunpack", "xksessionId=" + aSession.mSessionId + "&streamtype=1").split("#")[0]);
		assertEquals("50007", unpack(aSession.mSessionId, "0000000000000000", aTyped).split("\\|")[0]);
		assertEquals("50006", unpack("FFFFFF99", aSession.mToken, aTyped).split("\\|")[0]);

		// Removing the loopback address from UNPACK_ALLOW_IP blocks this caller; finally puts it
		// back, since other tests depend on it.
		XKConstants.UNPACK_ALLOW_IP.removeIf("127.0.0.1"::equals);
		try {
			assertEquals("331022", unpack(aSession.mSessionId, aSession.mToken, aTyped).split("\\|")[0]);
		} finally {
			XKConstants.UNPACK_ALLOW_IP.add("127.0.0.1");
		}
		// The session still unpacks here, so none of the failed attempts above ended it.
		assertEquals("0|index unpack operation is success|2024", unpack(aSession.mSessionId, aSession.mToken, aTyped));

		// a wrong token's error does not tell the right one, in both forms of the unpack
		aSession = new KeypadSession("number", true);
		// The repository is called directly, once for the plain unpack and once for the encrypted
		// one, so the detail message can be inspected.
		for (boolean aEncrypted : new boolean[] { false, true }) {
			try {
				if (aEncrypted) new XKRepositoryImp().encryptUnpack(aSession.mSessionId, "0000000000000000");
				else new XKRepositoryImp().unpack(aSession.mSessionId, "0000000000000000");
				fail();
			} catch (RepositoryException e) {
				assertEquals(50007, e.getDetailErrorCode());
				assertFalse(e.getDetailErrorMessage(), e.getDetailErrorMessage().contains(aSession.mToken));
			}
		}
	}

	@Test
	public void aSessionNotUnpackedExpires() throws Exception {
		// The session lifetime is shortened from the 600 restored in finally, so the three-second
		// sleep outlasts it.
		XKConstants.SESSION_VALIDTIME = 1;
		try {
			long aTimers = timerThreads();
			KeypadSession aSession = new KeypadSession("letterl", false);
			new KeypadSession("letterl", false);
			new KeypadSession("letterl", false);
			// Opening three sessions may start at most one new timer thread.
			assertTrue("one timer thread removes all sessions", timerThreads() - aTimers <= 1);
			Thread.sleep(3000);
			// An expired session gives the same 50006 as one that was already used.
			assertEquals("50006", unpack(aSession.mSessionId, aSession.mToken, aSession.type(XKConstants.LETTER_L_PAD, "abc")).split("\\|")[0]);
		} finally {
			XKConstants.SESSION_VALIDTIME = 600;
		}
	}

	private static long timerThreads() {
		// java.util.Timer names its threads "Timer-" followed by a number by default.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void theE2EClientUnpacks() throws Exception {
		KeypadSession aSession = new KeypadSession("letter", true);
		// XKUnpackRequest posts over HTTP like an outside client; request() and request(1) must
		// both give the typed text.
		XKUnpackRequestSet aSet = new XKUnpackRequest(XKTestServer.url() + "/xkunpack", aSession.mSessionId, aSession.mToken,
				aSession.type(XKConstants.LETTERPAD, "XyZ")).request();
		assertEquals("XyZ", aSet.getResultValue());

		aSession = new KeypadSession("letteru", false);
		aSet = new XKUnpackRequest(XKTestServer.url() + "/xkunpack", aSession.mSessionId, aSession.mToken,
				aSession.type(XKConstants.LETTER_U_PAD, "ABC")).request(1);
		assertEquals("0", aSet.getResultCode());
		assertEquals("ABC", aSet.getResultValue());
	}

	@Test
	public void theTestExampleUnpacksWithItsArguments() throws Exception {
		KeypadSession aSession = new KeypadSession("number", false);
		String[] aArguments = { XKTestServer.url() + "/xkunpack", aSession.mSessionId, aSession.mToken, aSession.type(XKConstants.NUMPAD, "321") };
		// Test is in the default package, so it is reached by name
		assertTrue(XKTestServer.printed(() -> Class.forName("Test").getMethod("main", String[].class).invoke(null, (Object) aArguments))
				.contains("rUnpackInput : 321"));
	}

	@Test
	public void xkLocalUnpackUnpacksInTheServer() throws Exception {
		KeypadSession aSession = new KeypadSession("qwertysmart", true);
		// XKLocalUnpack unpacks in-process without an HTTP call, and unpackReturnString gives the
		// same "#" form as streamtype 1.
		XKUnpackRequestSet aSet = new XKLocalUnpack(aSession.mSessionId, aSession.mToken, aSession.type(XKConstants.QWERTYPAD_SMART_PAD, "Qa1")).unpack();
		assertEquals("Qa1", aSet.getResultValue());

		aSession = new KeypadSession("number", false);
		assertEquals("0#index unpack operation is success#" + Base64.getEncoder().encodeToString("90".getBytes()),
				new XKLocalUnpack(aSession.mSessionId, aSession.mToken, aSession.type(XKConstants.NUMPAD, "90")).unpackReturnString());

		aSession = new KeypadSession("number", false);
		// A non-numeric index gives 331004 and an empty value.
		aSet = new XKLocalUnpack(aSession.mSessionId, aSession.mToken, "10,x").unpack();
		assertEquals("331004|", aSet.getResultCode() + "|" + aSet.getResultValue());
	}
}
