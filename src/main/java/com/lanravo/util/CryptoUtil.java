/*
 * Reversibly encrypts a password with a fixed AES key and a caller-supplied salt, and decrypts it
 * back. encryptPassword runs SALTING_ITERATION rounds of prepending the salt, encrypting and
 * Base64-encoding. decryptPassword undoes those rounds by Base64-decoding, decrypting and
 * stripping the salt prefix each time. Both methods build their own key and Cipher on every call
 * and need the "BC" provider to be available. The same salt must be passed to both, and text from
 * one method only decodes correctly with the other.
 */
package com.lanravo.util;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/**
	 * Both methods run this many rounds, so changing it makes values encrypted under the old count
	 * fail to decrypt correctly under the new one.
	 */
	private static final int SALTING_ITERATION = 2;

	public String encryptPassword(String password, String salt)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			CertificateException, InvalidKeyException,
			UnrecoverableEntryException, IOException, KeyStoreException,
			NoSuchProviderException, InvalidAlgorithmParameterException,
			BadPaddingException, IllegalBlockSizeException {

		byte[] encryptionKey = Base64
				.decode("KP6h4T25clHbv6CAKeIqrA==",
						Base64.DEFAULT);

		SecretKeySpec keySpec = new SecretKeySpec(encryptionKey, "AES");

		Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

		c.init(Cipher.ENCRYPT_MODE, keySpec);
		String chainedPassword = password;

		// Each iteration prepends the salt, encrypts and base64-encodes the result
		for (int i = 0; i < SALTING_ITERATION; i++) {
			// With salt "s" and password "p", round one encrypts "sp" and round two encrypts "s"
			// followed by round one's Base64 text. Base64.DEFAULT wraps lines and ends with a
			// newline, so that newline is part of the next round's input.
			chainedPassword = Base64.encodeToString(
					c.doFinal((salt + chainedPassword).getBytes()),
					Base64.DEFAULT);
		}

		return chainedPassword;
	}

	public String decryptPassword(String password, String salt)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			CertificateException, InvalidKeyException,
			UnrecoverableEntryException, IOException, KeyStoreException,
			NoSuchProviderException, InvalidAlgorithmParameterException,
			BadPaddingException, IllegalBlockSizeException {

		byte[] encryptionKey = Base64
				.decode("KP6h4T25clHbv6CAKeIqrA==",
						Base64.DEFAULT);

		SecretKeySpec keySpec = new SecretKeySpec(encryptionKey, "AES");

		Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		c.init(Cipher.DECRYPT_MODE, keySpec);

		byte[] decryptedPasswordBytes;
		String decryptedPassword = "";
		String nextIterationPassword = password;

		for (int i = 0; i < SALTING_ITERATION; i++) {
			// Base64.decode skips the line breaks that encryption added. A wrong salt or damaged
			// input makes doFinal throw, and the exception reaches the caller.
			decryptedPasswordBytes = c.doFinal(Base64.decode(
					nextIterationPassword.getBytes(), Base64.DEFAULT));

			// we need to remove the leading salt from the nextIterationPassword
			decryptedPassword = new String(decryptedPasswordBytes)
					.substring(salt.length());

			// After the last round this holds the original password. A decrypted text shorter than
			// the salt would make substring throw StringIndexOutOfBoundsException.
			nextIterationPassword = decryptedPassword;
		}

		return decryptedPassword;
	}

}
