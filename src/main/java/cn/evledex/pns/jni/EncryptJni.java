package cn.evledex.pns.jni;

import android.util.Base64;

import cn.evledex.pns.coder.SymmetryEncrypt;

/**
 * Reversible text encryption of the values CommParams keeps in a shared file. There is no native
 * library: this does the same work in Java, AES under a fixed key, as Base64 text.
 */
public class EncryptJni {

	private static final String KEY = "cn.evledex.pns.comm";

	public static String getEncrypted(String plain) {
		return Base64.encodeToString(new SymmetryEncrypt(KEY).encryptAES(plain), Base64.NO_WRAP);
	}

	public static String getDecrypted(String encrypted) throws Exception {
		return new String(new SymmetryEncrypt(KEY).decryptAES(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
	}
}
