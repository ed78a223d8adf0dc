// Stand-in for BlowfishJ's BlowfishEasy (a string cipher keyed by a password), which no Maven
// registry serves. It hands on to the JDK's javax.crypto "Blowfish" cipher (CBC, random IV)
// with a key digested (SHA-1) from the password; the text form is hex of IV and cipher text.
package BlowfishJ;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishEasy {
	private static final HexFormat HEX = HexFormat.of();
	private final SecretKeySpec key;

	public BlowfishEasy(char[] password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1")
					.digest(new String(password).getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, "Blowfish");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(iv, 0, 8));
		return cipher;
	}

	public String encryptString(String plain) {
		try {
			byte[] iv = new byte[8];
			new SecureRandom().nextBytes(iv);
			byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return HEX.formatHex(iv) + HEX.formatHex(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns the plain text, or null when the text is not a cipher text of this key */
	public String decryptString(String text) {
		try {
			byte[] all = HEX.parseHex(text);
			return new String(cipher(Cipher.DECRYPT_MODE, all).doFinal(all, 8, all.length - 8),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
