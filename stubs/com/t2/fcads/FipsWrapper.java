/*
 * Stand-in for the outside FIPS crypto library (com.t2.fcads), which no package registry serves.
 * It keeps the two members the app calls and encrypts for real with javax.crypto: AES-CBC under a
 * key derived from the password with PBKDF2; each file holds its salt and IV before the cipher
 * text.
 */
package com.t2.fcads;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FipsWrapper {

	private static FipsWrapper instance;

	public static FipsWrapper getInstance(Context context) {
		if (instance == null)
			instance = new FipsWrapper();
		return instance;
	}

	/**
	 * Mode 1 encrypts inPath into outPath, mode -1 decrypts it; the password may be null.
	 */
	public void processBinaryFile(String inPath, String outPath, int mode, String password) throws Exception {
		InputStream in = new FileInputStream(inPath);
		OutputStream out = new FileOutputStream(outPath);
		try {
			byte[] salt = new byte[16];
			byte[] iv = new byte[16];
			if (mode == 1) {
				SecureRandom random = new SecureRandom();
				random.nextBytes(salt);
				random.nextBytes(iv);
				out.write(salt);
				out.write(iv);
			} else {
				readFully(in, salt);
				readFully(in, iv);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			char[] secret = (password == null ? "" : password).toCharArray();
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(secret, salt, 10000, 128)).getEncoded();
			cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			InputStream cin = new CipherInputStream(in, cipher);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = cin.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static void readFully(InputStream in, byte[] buffer) throws Exception {
		int off = 0;
		while (off < buffer.length) {
			int read = in.read(buffer, off, buffer.length - off);
			if (read < 0)
				throw new java.io.EOFException();
			off += read;
		}
	}
}
