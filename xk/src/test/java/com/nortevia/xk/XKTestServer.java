/*
 * Runs the web application once in embedded Jetty on a loopback port and lets tests post forms to
 * it. KeypadSession replays the script client's handshake. It fetches the server's RSA public key
 * with tag=0, then sends a fresh 512-bit prime encrypted under that key together with 2^x mod p.
 * It derives the shared session key from the answer and decrypts the pad's index list. The type
 * methods turn typed text into those indexes, optionally encrypting each one with the e2e module's
 * small RSA. printed captures standard output around a program.
 */
package com.nortevia.xk;

import com.nortevia.xk.e2e.XKSimpleRSA;
import com.nortevia.xk.servlet.XKScriptService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Hex;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * The tests' shared server: the web application in embedded Jetty, started once, as a container
 * starts it (annotation scanning), with the tests' own classes (parent loader first).
 */
public class XKTestServer {

	private static Server mServer = null;

	/**
	 * Synchronized so that concurrent first calls start only one server; later calls only build
	 * the URL.
	 */
	public static synchronized String url() throws Exception {
		if (mServer == null) {
			// Port 0 lets the system choose a free port, so the URL is built from the port the
			// first connector actually got.
			mServer = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext aContext = new WebAppContext("src/main/webapp", "/xk");
			aContext.setExtraClasspath("target/classes");
			// Loading parent classes first makes the web application share the test classpath's
			// classes and their static state, such as XKConstants.
			aContext.setParentLoaderPriority(true);
			aContext.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
					new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration() });
			mServer.setHandler(aContext);
			mServer.start();
		}
		return "http://127.0.0.1:" + ((ServerConnector) mServer.getConnectors()[0]).getLocalPort() + "/xk";
	}

	/** POSTs the form to the path and gives the answer's bytes */
	public static byte[] post(String pPath, String pForm) throws Exception {
		// setDoOutput turns the request into a POST. The form is sent unencoded, so its values
		// must already be URL-safe, as hex and decimal digits are.
		HttpURLConnection aConnection = (HttpURLConnection) new URL(url() + pPath).openConnection();
		aConnection.setDoOutput(true);
		try (OutputStream aOut = aConnection.getOutputStream()) {
			aOut.write(pForm.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream aIn = aConnection.getInputStream()) {
			ByteArrayOutputStream aBody = new ByteArrayOutputStream();
			aIn.transferTo(aBody);
			return aBody.toByteArray();
		}
	}

	public static String postText(String pPath, String pForm) throws Exception {
		return new String(post(pPath, pForm), StandardCharsets.UTF_8);
	}

	/** A keypad session as the script client opens it over /xkscriptservice?tag=1. */
	public static class KeypadSession {
		public String mAnswer;
		public String mSessionId;
		public String mToken;
		public List<String> mIndexes;	// one per key of the pad
		public int mE = 0;
		public int mN = 0;

		public KeypadSession(String pPadType, boolean pEncryptIndexes) throws Exception {
			SecureRandom aRandom = new SecureRandom();
			// The answer is "modulus,exponent", both in hex.
			String[] aServerKey = postText("/xkscriptservice", "tag=0").split(",");
			Cipher aCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			aCipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(aServerKey[0], 16), new BigInteger(aServerKey[1], 16))));

			BigInteger aP = BigInteger.probablePrime(512, aRandom);
			BigInteger aX = new BigInteger(256, aRandom);
			// The client's public value 2^x mod p goes as decimal. The prime goes as hex of its
			// RSA-encrypted decimal text.
			mAnswer = postText("/xkscriptservice", "tag=1&padType=" + pPadType
					+ "&clientPub=" + BigInteger.TWO.modPow(aX, aP)
					+ "&p=" + Hex.toHexString(aCipher.doFinal(aP.toString().getBytes(StandardCharsets.UTF_8)))
					+ (pEncryptIndexes ? "&o=1" : ""));
			String[] aFields = mAnswer.split(",");
			// On an "error" answer the other fields stay null, and mAnswer keeps the message for
			// the test to check.
			if (aFields[0].equals("error")) return;

			mSessionId = aFields[1];
			mToken = aFields[4];
			// The shared secret, the server's value in field 2 raised to x mod p, becomes the
			// session key as decimal text.
			String aSessionKey = new BigInteger(aFields[2]).modPow(aX, aP).toString();
			// Field 0 holds the index list encrypted under the session key; decrypting it gives
			// comma-separated indexes, one per pad key.
			mIndexes = Arrays.asList(new String(new XKScriptService().sha1_crypto(false, aSessionKey, Hex.decode(aFields[0])),
					StandardCharsets.UTF_8).split(","));
			if (pEncryptIndexes) {
				// The server's small RSA exponent and modulus come only when o=1 was sent.
				mE = Integer.parseInt(aFields[5]);
				mN = Integer.parseInt(aFields[6]);
			}
		}

		/** the indexes the client sends for the text typed on the pad */
		public String type(String[] pPad, String pText) {
			return XKTestServer.type(mIndexes, pPad, pText, mE, mN);
		}
	}

	/** the indexes typed on a pad whose keys carry pIndexes, each encrypted as index^e mod n when pN is not 0 */
	public static String type(List<String> pIndexes, String[] pPad, String pText, int pE, int pN) {
		StringBuilder aTyped = new StringBuilder();
		for (String aKey : pText.split("")) {
			// The character's position in pPad selects its index. A character that is not on the
			// pad gives indexOf -1, and get then throws.
			int aIndex = Integer.parseInt(pIndexes.get(Arrays.asList(pPad).indexOf(aKey)));
			// For example, index 2 with e=3 and n=55 becomes 8.
			if (pN != 0) aIndex = new XKSimpleRSA().calculateMOD(aIndex, pE, pN);
			// Commas go only between entries, so typing "12" gives "a,b".
			aTyped.append(aTyped.length() == 0 ? "" : ",").append(aIndex);
		}
		return aTyped.toString();
	}

	public interface Program {
		void run() throws Exception;
	}

	/** what the program prints on standard output */
	public static String printed(Program pProgram) throws Exception {
		ByteArrayOutputStream aOut = new ByteArrayOutputStream();
		PrintStream aStdout = System.out;
		// System.out is global, so output from other threads during the run is captured too.
		System.setOut(new PrintStream(aOut, true));
		try {
			pProgram.run();
		} finally {
			// Restored in finally, so a throwing program still gives the real stream back.
			System.setOut(aStdout);
		}
		// Decoded with the platform default charset.
		return aOut.toString();
	}
}
