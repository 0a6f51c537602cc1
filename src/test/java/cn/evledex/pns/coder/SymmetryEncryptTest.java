/*
 * Checks SymmetryEncrypt, built from a short text key. With both its AES and DES methods, the same
 * text must turn into different bytes and come back unchanged. A blank key must be refused.
 */
package cn.evledex.pns.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class SymmetryEncryptTest {

    @Test
    public void aesAndDesRoundTripWithAShortKey() throws Exception {
        SymmetryEncrypt cipher = new SymmetryEncrypt("pnskey");
        byte[] plain = "新邮件 from push".getBytes("UTF-8");

        byte[] aes = cipher.encryptAES("新邮件 from push");
        assertFalse(Arrays.equals(plain, aes));
        // The bytes are decrypted by a second instance built from the same key text. This shows
        // that the result depends only on that text, not on anything kept by the instance that
        // encrypted.
        assertArrayEquals(plain, new SymmetryEncrypt("pnskey").decryptAES(aes));

        byte[] des = cipher.encryptDES(plain);
        assertFalse(Arrays.equals(plain, des));
        assertEquals("新邮件 from push", new String(cipher.decryptDES(des), "UTF-8"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyKeyIsRefused() {
        // The key is only spaces, so the constructor is expected to throw IllegalArgumentException
        // for it.
        new SymmetryEncrypt("  ");
    }
}
