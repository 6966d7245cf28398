package com.talrator.channels;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest used to sign the Midas goods info.
 */
public class SHA {
	/**
	 * Lowercase hex SHA-1 of the UTF-8 bytes of str.
	 */
	public String Digest(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] hash = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			Log.e("MYSDK", "<SHA:Digest> SHA-1 not available");
			return null;
		}
	}
}
