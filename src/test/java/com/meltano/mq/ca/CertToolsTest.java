/*
 * Builds a JKS key store once per class with keytool, then runs the command-line tools SignCert,
 * Sender and TestCA against it or against copies of it. SignCert gets a private copy because it
 * rewrites the store. Sender and TestCA read the shared folder and are judged only by the text
 * they print, captured with Stdout.of. The last test swaps certificate files so that verification
 * must fail.
 */
package com.meltano.mq.ca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.meltano.mq.Stdout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertToolsTest {
	/**
	 * Text the tools print after decrypting; it is matched as a substring of the captured output.
	 */
	private static final String DECRYPTED = "用私钥解密完成：请汇入1000元到张三帐户";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared folder that makeKeyStore fills once. Tests that change files work on copies.
	 */
	private static File dir;

	/** The key store of the tools: keys ca, creator and creatorca, each also exported as <alias>.cer. */
	@BeforeClass
	public static void makeKeyStore() throws Exception {
		dir = tmp.newFolder("signatory");
		for (String alias : new String[] { "ca", "creator", "creatorca" }) {
			keytool("-genkeypair", "-keyalg", "RSA", "-alias", alias, "-keypass", "123456", "-dname", "CN=" + alias);
			keytool("-exportcert", "-alias", alias, "-file", alias + ".cer");
		}
	}

	private static void keytool(String... args) throws Exception {
		// Every call works on creatorCALib inside dir with store password 123456, the same
		// password that load and the tools use. Per-key arguments are added after this prefix.
		String[] cmd = { System.getProperty("java.home") + "/bin/keytool", "-keystore", "creatorCALib", "-storetype",
				"JKS", "-storepass", "123456" };
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		pb.command().addAll(Arrays.asList(args));
		// Standard error is merged into the output and then discarded, so only the exit status is
		// checked. A non-zero status fails class setup.
		Process p = pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
	}

	private static KeyStore load(File f) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(f)) {
			ks.load(in, "123456".toCharArray());
		}
		return ks;
	}

	@Test
	public void signCertStoresTheCreatorcaKeyUnderACertificateSignedByCa() throws Exception {
		File lib = new File(tmp.newFolder(), "creatorCALib");
		// Copied so the signing run cannot change the store the other tests share.
		Files.copy(new File(dir, "creatorCALib").toPath(), lib.toPath());
		SignCert.main(new String[] { lib.getPath() });
		KeyStore ks = load(lib);
		X509Certificate ca = (X509Certificate) ks.getCertificate("ca");
		X509Certificate signed = (X509Certificate) ks.getCertificate("creator_signed");
		// verify throws when the signature does not match ca's public key, which fails the test.
		signed.verify(ca.getPublicKey());
		assertEquals("SHA256withRSA", signed.getSigAlgName());
		assertEquals(ca.getSubjectX500Principal(), signed.getIssuerX500Principal());
		assertEquals(BigInteger.valueOf(200906002), signed.getSerialNumber());
		assertEquals(ks.getCertificate("creatorca").getPublicKey(), signed.getPublicKey());
		// creator_signed carries creatorca's private key under the newly signed certificate.
		assertEquals(ks.getKey("creatorca", "123456".toCharArray()), ks.getKey("creator_signed", "123456".toCharArray()));
	}

	@Test
	public void signCertLeavesAStoreItCannotOpenAsItWas() throws Exception {
		File lib = tmp.newFile();
		KeyStore ks = KeyStore.getInstance("JKS");
		// An empty store saved with a different password, 654321, so that SignCert cannot load it
		// and throws IOException.
		ks.load(null, null);
		try (FileOutputStream out = new FileOutputStream(lib)) {
			ks.store(out, "654321".toCharArray());
		}
		byte[] before = Files.readAllBytes(lib.toPath());
		assertThrows(IOException.class, () -> SignCert.main(new String[] { lib.getPath() }));
		// The file bytes must be identical before and after: the failed run writes nothing back.
		assertArrayEquals(before, Files.readAllBytes(lib.toPath()));
	}

	@Test
	public void senderEncryptsSignsVerifiesAndDecrypts() throws Exception {
		String out = Stdout.of(() -> Sender.main(new String[] { dir.getPath() + File.separator }));
		// Passes only if both the verification message and the decrypted text appear in what
		// Sender printed.
		assertTrue(out, out.contains("签名验证正确！！") && out.contains(DECRYPTED));
	}

	@Test
	public void testCAEncryptsSignsVerifiesAndDecrypts() throws Exception {
		String out = Stdout.of(() -> TestCA.main(new String[] { dir.getPath() + File.separator }));
		assertTrue(out, out.contains("签名验证正确！！") && out.contains(DECRYPTED));
	}

	/** creator.cer and creatorca.cer hold the ca certificate, so no signature verifies. */
	@Test
	public void aForeignCertificateFailsVerificationAndNothingIsDecrypted() throws Exception {
		// A fresh folder holding the real store and ca.cer, but with ca's certificate copied under
		// both creator file names.
		File wrong = tmp.newFolder();
		for (String name : new String[] { "creatorCALib", "ca.cer" })
			Files.copy(new File(dir, name).toPath(), new File(wrong, name).toPath());
		for (String name : new String[] { "creator.cer", "creatorca.cer" })
			Files.copy(new File(dir, "ca.cer").toPath(), new File(wrong, name).toPath());
		String path = wrong.getPath() + File.separator;
		// Runs both tools on the altered folder. Each output must show the failure message and no
		// decryption line.
		for (String out : new String[] { Stdout.of(() -> Sender.main(new String[] { path })),
				Stdout.of(() -> TestCA.main(new String[] { path })) })
			assertTrue(out, out.contains("签名验证失败！！") && !out.contains("解密完成"));
	}
}
