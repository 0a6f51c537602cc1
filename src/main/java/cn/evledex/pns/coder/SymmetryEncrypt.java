/*
 * Encrypts and decrypts bytes or UTF-8 strings with AES or DES, using keys derived from one secret
 * string. The UTF-8 bytes of that string are cut or zero-padded to 16 bytes for AES and 8 for DES.
 * Each of the four ciphers is built on first use and kept for later calls. Null or empty input is
 * returned unchanged, and any cipher failure is rethrown as a RuntimeException.
 */
package cn.evledex.pns.coder;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SymmetryEncrypt {  
  
    private Key keyAES;  
    private Key keyDES;  
  
    private int keySizeAES = 16;  
    private int keySizeDES = 8;  
  
    private static final String ALG_AES = "AES";  
    private static final String ALG_DES = "DES";  
  
    /**
     * Only the algorithm is named, so mode and padding are the provider's defaults for that
     * algorithm.
     */
    private static final String TRF_AES = "AES";  
    private static final String TRF_DES = "DES";  
      
    /**
     * UTF-8 bytes of the constructor key; both the AES key and the DES key are cut from this
     * array.
     */
    private byte[] keyBytes;  
      
    private Cipher encryptAESCipher;  
    private Cipher decryptAESCipher;  
      
    private Cipher encryptDESCipher;  
    private Cipher decryptDESCipher;  
  
    public SymmetryEncrypt(String privateKey) {  
        // A blank key such as "   " is rejected, but a key that merely contains spaces keeps them
        // in its bytes.
        if ((privateKey == null) || ("".equals(privateKey.trim()))) {  
            throw new IllegalArgumentException("Private Key Cannot Be Empty.");  
        }  
        this.keyBytes = getUTF8Bytes(privateKey);  
    }  
  
    private byte[] getUTF8Bytes(String input) {  
        try {  
            return input.getBytes("UTF-8");  
        } catch (UnsupportedEncodingException ex) {  
            // Every Java platform must support UTF-8, so this branch only rethrows the exception
            // unchecked.
            throw new RuntimeException(ex);  
        }  
    }  
  
    public byte[] encryptAES(String input) {  
        if (input == null) {  
            return null;  
        }  
        return encryptAES(getUTF8Bytes(input));  
    }  
  
    /**
     * A zero-length array is returned as the same array object, without encryption.
     */
    public byte[] encryptAES(byte[] inputBytes) {  
        byte[] outputBytes = inputBytes;  
        if ((inputBytes != null) && (inputBytes.length != 0))  
            try {  
                outputBytes = getEncryptAESCipher().doFinal(inputBytes);  
            } catch (Exception cause) {  
                throw new RuntimeException(cause);  
            }  
        return outputBytes;  
    }  
  
    /**
     * Input must come from encryption with the same key and transformation; otherwise doFinal
     * fails and the exception is wrapped.
     */
    public byte[] decryptAES(byte[] encryptedBytes) {  
        byte[] outputBytes = encryptedBytes;  
        if ((encryptedBytes != null) && (encryptedBytes.length != 0)) {  
            try {  
                outputBytes = getDecryptAESCipher().doFinal(encryptedBytes);  
            } catch (Exception cause) {  
                throw new RuntimeException(cause);  
            }  
        }  
        return outputBytes;  
    }  
  
    public byte[] encryptDES(String input) {  
        if (input == null) {  
            return null;  
        }  
        return encryptDES(getUTF8Bytes(input));  
    }  
  
    public byte[] encryptDES(byte[] inputBytes) {  
        byte[] outputBytes = inputBytes;  
        if ((inputBytes != null) && (inputBytes.length != 0))  
            try {  
                outputBytes = getEncryptDESCipher().doFinal(inputBytes);  
            } catch (Exception cause) {  
                throw new RuntimeException(cause);  
            }  
        return outputBytes;  
    }  
  
    public byte[] decryptDES(byte[] encryptedBytes) {  
        byte[] outputBytes = encryptedBytes;  
        if ((encryptedBytes != null) && (encryptedBytes.length != 0)) {  
            try {  
                outputBytes = getDecryptDESCipher().doFinal(encryptedBytes);  
            } catch (Exception cause) {  
                throw new RuntimeException(cause);  
            }  
        }  
        return outputBytes;  
    }  
  
    /**
     * Created lazily without locking; the cached cipher is then reused by every later call on this
     * instance.
     */
    private Cipher getEncryptAESCipher() throws Exception {  
        if (encryptAESCipher == null) {  
            Cipher cipher = Cipher.getInstance(TRF_AES);  
            cipher.init(Cipher.ENCRYPT_MODE, getKeyAES());  
  
            encryptAESCipher = cipher;  
        }  
        return encryptAESCipher;  
    }  
  
    private Cipher getDecryptAESCipher() throws Exception {  
        if (decryptAESCipher == null) {  
            Cipher cipher = Cipher.getInstance(TRF_AES);  
            cipher.init(Cipher.DECRYPT_MODE, getKeyAES());  
            decryptAESCipher = cipher;  
        }  
        return decryptAESCipher;  
    }  
  
    private Cipher getEncryptDESCipher() throws Exception {  
        if (encryptDESCipher == null) {  
            Cipher cipher = Cipher.getInstance(TRF_DES);  
            cipher.init(Cipher.ENCRYPT_MODE, getKeyDES());  
            encryptDESCipher = cipher;  
        }  
        return encryptDESCipher;  
    }  
  
    private Cipher getDecryptDESCipher() throws Exception {  
        if (decryptDESCipher == null) {  
            Cipher cipher = Cipher.getInstance(TRF_DES);  
            cipher.init(Cipher.DECRYPT_MODE, getKeyDES());  
            decryptDESCipher = cipher;  
        }  
        return decryptDESCipher;  
    }  
  
    private Key getKeyAES() {
        if (keyAES == null) {  
            keyAES = genSecretKey(keySizeAES, ALG_AES);  
        }  
        return keyAES;  
    }  
  
    /**
     * Example: key "abcdef" is 6 bytes, so for DES (8) it copies 6 bytes and writes 0 at indices 6
     * and 7. A 20-byte key for AES (16) keeps only its first 16 bytes.
     */
    private Key genSecretKey(int keySize, String algorithm) {  
        byte[] newKeyBytes = new byte[keySize];  
        int keyLength = keyBytes.length;  
        if (keyLength >= keySize)  
            System.arraycopy(keyBytes, 0, newKeyBytes, 0, keySize);  
        else {  
            int delta = keySize - keyLength;  
            System.arraycopy(keyBytes, 0, newKeyBytes, 0, keyLength);  
            // keyLength advances together with i, so the zeros land right after the copied bytes.
            for (int i = 0; i < delta; ++i, ++keyLength)  
                newKeyBytes[keyLength] = 0;  
        }  
        return new SecretKeySpec(newKeyBytes, algorithm);  
    }  
  
    private Key getKeyDES() {  
        if (keyDES == null) {  
            keyDES = genSecretKey(keySizeDES, ALG_DES);  
        }  
        return keyDES;  
    }  
}
