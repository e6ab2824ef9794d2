/*
 * Checks the configuration singletons against a home directory that is emptied before each test.
 * It covers BaseConf's defaults, save and reload, and the text its signature covers; SigningConf
 * written and read back from disk; and the defaults of WindowConf. The DNS test starts a local
 * dnsmasq serving one TXT record and points dnsjava at it, so that AutoConf can find an auto.xml
 * through a file URL and parse it.
 */
package de.solvirix.StrongRoom.Client.Config;

import static org.junit.Assert.*;

import de.solvirix.StrongRoom.SRTestSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.NoSuchElementException;

import org.junit.Before;
import org.junit.Test;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public class ConfTest {

	@Before
	public void setUp() throws Exception {
		SRTestSupport.clearHome();
	}

	@Test
	public void baseConfSavedAndReloaded() throws Exception {
		try {
			// With no base.xml yet, getInstance fails, while getInstanceSilent yields the defaults
			// instead.
			BaseConf.getInstance();
			fail();
		} catch (FileNotFoundException e) { }
		BaseConf conf = BaseConf.getInstanceSilent();
		assertEquals(BaseConf.EDBCredentialMethod.ASK, conf.getDBCredentialMethod());
		assertEquals(BaseConf.ESecretKeySource.GNUPG, conf.getSecretKeyKeyMethod());
		assertEquals("net.sourceforge.jtds.jdbc.Driver", conf.getDBJDBC());

		conf.setDBUsername("user");
		conf.setSignature("sig");
		conf.saveConfig();
		conf.setDBUsername("changed");
		// reload discards the unsaved username change and rereads the saved file.
		conf.reload();
		assertEquals("user", conf.getDBUsername());
		conf.setDBURL("jdbc:x\r\ny");
		// Only the properties that were set appear, without the signature, and the CR LF in the
		// URL becomes LF.
		assertEquals("<|StrongRoom.Config.DB.URL=jdbc:x\ny|StrongRoom.Config.DB.Username=user|>", conf.getSignString());

		conf.setDBCredentialMethod(BaseConf.EDBCredentialMethod.NONE);
		assertEquals("jdbc:x\r\ny", conf.getDBURL());
		BaseConf.dispose();
		conf = BaseConf.getInstanceSilent();
		conf.setDBCredentialMethod(BaseConf.EDBCredentialMethod.NONE);
		// The saved file never held a URL, so a fresh instance falls back to the default.
		assertEquals("jdbc:odbc:StrongRoom", conf.getDBURL());
		conf.setDBJDBC("x");
		conf.prop.setProperty(BaseConf.SRP_CONFIG_DB_CREDMETHOD, "BOGUS");
		// An unknown stored method name falls back to ASK.
		assertEquals(BaseConf.EDBCredentialMethod.ASK, conf.getDBCredentialMethod());
	}

	@Test
	public void signingAndWindowConf() throws Exception {
		SigningConf sconf = SigningConf.getInstanceSilent();
		assertEquals(0, sconf.getSerial());
		sconf.setSerial(3);
		sconf.setPubKey("key");
		sconf.setSignUKey("sig");
		sconf.saveConfig();
		// Drops the cached singletons so that the next getInstance has to read signing.xml from
		// disk.
		SRTestSupport.clearHomeSingletons();
		sconf = SigningConf.getInstance();
		assertEquals(3, sconf.getSerial());
		assertEquals("<|StrongRoom.Signing.PubKey=key|StrongRoom.Signing.Serial=3|>", sconf.getSignString());

		WindowConf wconf = WindowConf.getInstance();
		assertArrayEquals(new int[] { 0, 0, 800, 600 }, wconf.getWindowBounds());
		assertFalse(wconf.getCollapseList());
		wconf.setHighlightAll(true);
		assertArrayEquals(new int[] { 0, 0, 800, 600 }, wconf.getWindowBounds());
		assertTrue(wconf.getHighLightAll());
	}

	private static Process dnsmasq(int port, String txt) throws Exception {
		// The -k flag keeps dnsmasq in the foreground so that destroy stops it; it runs with no
		// config, no pid file, no resolv.conf and no hosts file, serving only the given TXT record
		// on 127.0.0.1.
		Process p = new ProcessBuilder("/usr/sbin/dnsmasq", "-k", "-C", "/dev/null", "--pid-file=", "--port=" + port,
				"--listen-address=127.0.0.1", "--bind-interfaces", "--no-resolv", "--no-hosts", txt).inheritIO().start();
		Thread.sleep(500);
		System.setProperty("dns.server", "127.0.0.1:" + port);
		// Both refreshes are needed so that dnsjava rereads dns.server instead of using a resolver
		// it cached earlier.
		ResolverConfig.refresh();
		Lookup.refreshDefault();
		return p;
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, which is closed again so dnsmasq can take it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Test
	public void autoConfFromDNS() throws Exception {
		File auto = new File(AbstractConf.getDirName(), "auto.xml");
		FileWriter w = new FileWriter(auto);
		// Each line of the URL entry maps a JDBC driver class to its URL.
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ "<entry key=\"StrongRoom.Config.DB.URL\">net.sourceforge.jtds.jdbc.Driver=jdbc:jtds:sqlserver://h/SR\norg.postgresql.Driver=jdbc:postgresql://localhost/sr</entry>\n"
				+ "<entry key=\"StrongRoom.Config.PGP.MasterKey.FPR\">0ABC 0102</entry>\n</properties>\n");
		w.close();

		Process p = dnsmasq(freePort(), "--txt-record=_Other._StrongRoom,x");
		try {
			// A TXT record under any other name counts as no auto configuration.
			AutoConf.getInstance();
			fail();
		} catch (NoSuchElementException e) {
		} finally {
			p.destroy();
		}

		p = dnsmasq(freePort(), "--txt-record=_AutoConf._StrongRoom,file://" + auto.getAbsolutePath());
		try {
			AutoConf ac = AutoConf.getInstance();
			assertEquals("jdbc:postgresql://localhost/sr", ac.getDBURL("org.postgresql.Driver"));
			assertEquals("jdbc:jtds:sqlserver://h/SR", ac.getDBURL("net.sourceforge.jtds.jdbc.Driver"));
			// Unknown drivers and absent master key data give empty strings, not null.
			assertEquals("", ac.getDBURL("org.example.Driver"));
			assertEquals("0ABC 0102", ac.getMasKeyFPR());
			assertEquals("", ac.getMasKeyData());
		} finally {
			p.destroy();
		}
	}
}
