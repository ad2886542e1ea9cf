/*
 * Tests web application startup. The shared embedded server must come up with settings loaded.
 * Restarting the listener from a temporary settings folder must pick up edited values, and it must
 * stay uninitialized when a certificate or the cipher licence is missing. Each restart changes
 * global state, so restoreTheFirstStart reloads certificates from the first start's path and
 * resets the flags after every test.
 */
package com.nortevia.xk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.servlet.XKConfigManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class XKServletContextListnerTest {

	private static String mRealPath = null;

	@BeforeClass
	public static void startServer() throws Exception {
		XKTestServer.url();
		// Saved so the @After step can reload certificates from the path the first start used.
		mRealPath = XKConfigManager.getInstance().getRealPath();
	}

	@Test
	public void theServerStartsInitialized() {
		XKConfigManager aConfig = XKConfigManager.getInstance();
		assertTrue(XKConstants.INITIALIZED);
		assertTrue(aConfig.getServerCert().length > 0);
		assertTrue(aConfig.getCACert().length > 0);
		assertTrue(aConfig.getServerKey().length > 0);
		assertTrue(aConfig.getServerPKCS8().length > aConfig.getServerKey().length);
		assertTrue(XKConstants.UNPACK_ALLOW_IP.contains("127.0.0.1"));
		// List equality also checks order, so the default settings must give these four codes in
		// this order.
		assertEquals(Arrays.asList(1, 2, 4, 8), XKConstants.ENCAlgorithm.algorithmList);
		assertEquals(600, XKConstants.SESSION_VALIDTIME);
	}

	/** a settings folder as XKP_CONF_PATH gives it, with the certificates; pairs of texts to replace */
	private static Path settingsFolder(String... pReplacements) throws Exception {
		Path aFolder = Files.createTempDirectory("xk-conf");
		for (String aName : new String[] { "xk-properties.xml", "datasource-properties.xml", "nodejs-properties.xml" }) {
			try (InputStream aIn = XKServletContextListnerTest.class.getResourceAsStream("/" + aName)) {
				// Dropping the "/WEB-INF/cert/" prefix leaves the settings naming certificates by
				// bare file name, matching the copies placed beside them below.
				String aText = new String(aIn.readAllBytes(), StandardCharsets.UTF_8).replace("/WEB-INF/cert/", "");
				// Replacements are applied in order as plain text pairs. For example,
				// (">server.der<", ">ca.der<") makes the settings name the CA file as the server
				// certificate.
				for (int i = 0; i < pReplacements.length; i += 2) aText = aText.replace(pReplacements[i], pReplacements[i + 1]);
				Files.write(aFolder.resolve(aName), aText.getBytes(StandardCharsets.UTF_8));
			}
		}
		// The path is relative, so the test must run from the module folder; if the folder is
		// absent, listFiles returns null and the loop throws NullPointerException.
		for (File aCert : new File("src/main/webapp/WEB-INF/cert").listFiles()) {
			Files.copy(aCert.toPath(), aFolder.resolve(aCert.getName()));
		}
		return aFolder;
	}

	/** starts again from the folder, the path the listener takes when XKP_CONF_PATH is set */
	private static void startFrom(Path pFolder) {
		// Cleared first, so the assertions reflect only what this start sets.
		XKConstants.INITIALIZED = false;
		XKConfigManager.getInstance().setPropertiesPath(pFolder.toString());
		new XKServletContextListner().xkInitialized(pFolder + "/");
	}

	@After
	public void restoreTheFirstStart() {
		XKConfigManager.getInstance().setPropertiesPath(null);
		XKConfigManager.getInstance().certAndKeyLoading(mRealPath);
		XKConstants.XKCIPHER_MODE = false;
		// Forced back to true because the restore above only reloads certificates and does not run
		// the listener again.
		XKConstants.INITIALIZED = true;
	}

	@Test
	public void theServerStartsFromASettingsFolder() throws Exception {
		Path aFolder = settingsFolder("<entry key=\"xk.session.time\">600", "<entry key=\"xk.session.time\">300",
				">server.der<", ">ca.der<");
		startFrom(aFolder);
		assertTrue(XKConstants.INITIALIZED);
		assertEquals(300, XKConstants.SESSION_VALIDTIME);
		// The settings now name ca.der as the server certificate, so matching its bytes proves the
		// folder's settings were used.
		assertArrayEquals(Files.readAllBytes(aFolder.resolve("ca.der")), XKConfigManager.getInstance().getServerCert());

		// A settings file naming a certificate file that was never copied must leave startup
		// uninitialized.
		startFrom(settingsFolder(">server.der<", ">missing.der<"));
		assertFalse("a certificate that is not there", XKConstants.INITIALIZED);
	}

	@Test
	public void cipherModeWithoutALicenceStaysUninitialized() throws Exception {
		Path aLicence = Files.createTempDirectory("xk-licence");
		// Turns cipher mode on and points the licence location at an empty temporary folder.
		Path aFolder = settingsFolder("<entry key=\"xk.use.cipher.mode\">false", "<entry key=\"xk.use.cipher.mode\">true",
				"/opt/xk/license", aLicence.toString());

		startFrom(aFolder);
		assertFalse("no licence file", XKConstants.INITIALIZED);
		// The second start uses the same folder, now holding a licence file of plain text.
		Files.write(aLicence.resolve("xecurekeypad.license"), "not a licence, only text".getBytes(StandardCharsets.UTF_8));
		startFrom(aFolder);
		assertFalse("a file that is no licence", XKConstants.INITIALIZED);
		// A rejected licence must not leave a cipher instance behind.
		assertNull(XKConstants.XKCipher.INSTANCE);
	}
}
