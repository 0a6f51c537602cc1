package mail139.umcsdk.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The hashes and the cipher of the sign-in protocol. */
public class EncryptUtils {
  /** SHA-256 of the UTF-8 text, in lower-case hex. */
  public static String sha256(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Opens Base64 AES/ECB/PKCS5 cipher text whose key is the first 16 bytes of the session key. */
  public static String decrypt(String base64, String sessionKey) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE,
        new SecretKeySpec(sessionKey.getBytes("UTF-8"), 0, 16, "AES"));
    return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), "UTF-8");
  }
}
