package com.garvito.www.hx.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of a string's UTF-8 bytes, the key being the first 8 bytes of the key
 * text; the cipher text travels as Base64 so that it can be kept in preferences.
 */
public class DES {

	public static String encoderByDES(String plainText, String key) {
		try {
			byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8"));
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Text that is not a cipher text of this key gives "". */
	public static String decoderByDES(String secretText, String key) {
		try {
			byte[] result = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(secretText, Base64.NO_WRAP));
			return new String(result, "UTF-8");
		} catch (GeneralSecurityException e) {
			return "";
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException, UnsupportedEncodingException {
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}
}
