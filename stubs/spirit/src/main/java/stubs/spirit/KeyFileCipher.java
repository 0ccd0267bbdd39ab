/* Part of the stubs/spirit stand-ins: the key-file cipher they share. */
package stubs.spirit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-ins in stubs/spirit (not a product class): AES-GCM encryption under a key kept
 * in a key file, which is made on first use.
 */
public class KeyFileCipher {

	public static String encrypt(String plain, File keyFile) throws Exception {
		if (!keyFile.isFile()) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			keyFile.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(keyFile.toPath(), generator.generateKey().getEncoded());
		}
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES"),
				new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.getEncoder().encodeToString(out);
	}
}
