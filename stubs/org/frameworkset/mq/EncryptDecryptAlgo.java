/*
 * Stand-in: bboss 5.6.8's own EncryptDecryptAlgo (bboss-rpc) encodes with sun.misc.BASE64Encoder
 * and BASE64Decoder, which JDK 9 and later no longer have, so every call fails there with
 * NoClassDefFoundError. This class has the same name and methods and the same encoding (Base64 in
 * lines of 76 characters, each ended by a line feed); the project's classes come before the
 * library on the class path, so this one is loaded instead.
 */
package org.frameworkset.mq;

import java.util.Base64;

public class EncryptDecryptAlgo {
	private static final byte[] LF = { '\n' };

	public String encrypt(String value) {
		return new String(encrypt(value.getBytes()));
	}

	public byte[] encrypt(byte[] value) {
		if (value.length == 0)
			return value;
		byte[] lines = Base64.getMimeEncoder(76, LF).encode(value);
		byte[] encoded = new byte[lines.length + 1];
		System.arraycopy(lines, 0, encoded, 0, lines.length);
		encoded[lines.length] = '\n';
		return encoded;
	}

	public String decrypt(String value) {
		return new String(Base64.getMimeDecoder().decode(value));
	}

	public byte[] decrypt(byte[] value) {
		return Base64.getMimeDecoder().decode(new String(value));
	}
}
