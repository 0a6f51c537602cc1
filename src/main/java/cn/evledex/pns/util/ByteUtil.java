/*
 * Static helpers convert between byte arrays and numbers, strings, and hex or binary text for
 * binary messages. Most numeric methods use big-endian order, with the most significant byte at
 * index 0; sint2byte, sbyte2int and sbyte2short use little-endian order instead. The offset-taking
 * numeric methods read or write at that index of a caller-supplied array with no checks beyond
 * Java's own, so a too-short array throws ArrayIndexOutOfBoundsException. UTF-8 decoding failures
 * become an empty or null result instead of an exception.
 */
package cn.evledex.pns.util;

import java.io.UnsupportedEncodingException;

/**
 * 字节转换类
 */
public class ByteUtil
{
    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * Reads a NUL-terminated UTF-8 string starting at offset: the scan stops at the first zero
     * byte or at the array end, so {'a','b',0} from offset 0 gives "ab", and a zero byte at offset
     * gives "".
     */
    public static String byte2string(byte[] bytes, int offset)
    {
        int end = offset;

        while (end < bytes.length && bytes[end] != '\0')
        {
            end++;
        }

        // end is moved back to the last content byte, so the copy length end - offset + 1 equals
        // the bytes scanned; an offset at or past the array end also returns "".
        if (end > offset)
            end--;
        else if (end == offset)
            return "";

        byte[] string_bytes = new byte[end - offset + 1];

        System.arraycopy(bytes, offset, string_bytes, 0, end - offset + 1);

        String result = "";
        try
        {
            result = new String(string_bytes, ENCODING_UTF8);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Renders bytes from offset through count, both inclusive, as 8-bit binary groups each
     * followed by a space; one byte of 5 gives "00000101 ".
     */
    public static String byte2bin(byte[] bytes, int offset, int count)
    {
        if (count < offset)
            return "";

        // Nine chars per byte: eight bits plus the separator. If count runs past the array, the
        // loop stops early and the tail stays as NUL chars.
        char[] chars = new char[(count - offset + 1) * 9];

        for (int i = offset; i < bytes.length && i <= count; i++)
        {
            for (int j = 0; j <= 7; j++)
            {
                // Bit j lands at position 7 - j, so the most significant bit is written first.
                chars[(i - offset) * 9 + 7 - j] = (char) (((bytes[i] >> j) & 0x01) + '0');
            }

            chars[(i - offset + 1) * 9 - 1] = ' ';
        }

        return new String(chars);
    }

    /**
     * Big-endian read of four bytes at offset; masking with 0xff stops sign extension, so
     * {0,0,1,0xFF} gives 511.
     */
    public static int byte2int(byte[] bytes, int offset)
    {
        int n = 0;

        int byte1 = (bytes[offset + 3] & 0xff) << 0;
        int byte2 = (bytes[offset + 2] & 0xff) << 8;
        int byte3 = (bytes[offset + 1] & 0xff) << 16;
        int byte4 = (bytes[offset + 0] & 0xff) << 24;

        n = byte1 | byte2 | byte3 | byte4;

        return n;
    }

    /**
     * Same as byte2int(bytes, 0).
     */
    public static int byte2int(byte[] bytes)
    {
        int n = 0;

        int byte1 = (bytes[3] & 0xff) << 0;
        int byte2 = (bytes[2] & 0xff) << 8;
        int byte3 = (bytes[1] & 0xff) << 16;
        int byte4 = (bytes[0] & 0xff) << 24;

        n = byte1 | byte2 | byte3 | byte4;

        return n;
    }

    /**
     * Big-endian 64-bit read; the top byte is left unmasked because << 56 shifts its
     * sign-extension bits out.
     */
    public static long byte2long(byte[] bytes)
    {

        long n = 0;

        long byte1 = (bytes[7] & 0xFFL) << 0L;
        long byte2 = (bytes[6] & 0xFFL) << 8L;
        long byte3 = (bytes[5] & 0xFFL) << 16L;
        long byte4 = (bytes[4] & 0xFFL) << 24L;

        long byte5 = (bytes[3] & 0xFFL) << 32L;
        long byte6 = (bytes[2] & 0xFFL) << 40L;
        long byte7 = (bytes[1] & 0xFFL) << 48L;
        long byte8 = (long) bytes[0] << 56L;

        n = byte1 | byte2 | byte3 | byte4 | byte5 | byte6 | byte7 | byte8;

        return n;

    }

    public static long byte2long(byte[] bytes, int offset)
    {

        long n = 0;

        long byte1 = (bytes[offset + 7] & 0xFFL) << 0L;
        long byte2 = (bytes[offset + 6] & 0xFFL) << 8L;
        long byte3 = (bytes[offset + 5] & 0xFFL) << 16L;
        long byte4 = (bytes[offset + 4] & 0xFFL) << 24L;

        long byte5 = (bytes[offset + 3] & 0xFFL) << 32L;
        long byte6 = (bytes[offset + 2] & 0xFFL) << 40L;
        long byte7 = (bytes[offset + 1] & 0xFFL) << 48L;
        long byte8 = (long) bytes[offset + 0] << 56L;

        n = byte1 | byte2 | byte3 | byte4 | byte5 | byte6 | byte7 | byte8;

        return n;

    }
    
    /**
     * Reads four big-endian bytes into a long with the top byte sign-extended, so
     * {0xFF,0xFF,0xFF,0xFE} gives -2 rather than 4294967294.
     */
    public static long byte2long4(byte[] bytes,int offset){
    	
    	long k = 0;
    	long byte1 = (bytes[offset + 3] & 0xFF) << 0L;
    	long byte2 = (bytes[offset + 2] & 0xFF) << 8L;
    	long byte3 = (bytes[offset + 1] & 0xFF) << 16L;
    	long byte4 = (long)bytes[offset + 0] << 24L;
    	
    	k = byte1|byte2|byte3|byte4;
    	return k;
    }

    /**
     * Writes value big-endian, and each cast keeps only the low 8 bits of its shift, so 0x01020304
     * gives {1,2,3,4}.
     */
    public static byte[] int2byte(int value)
    {
        byte[] bytes = new byte[4];

        bytes[0] = (byte) (value >> 24);
        bytes[1] = (byte) (value >> 16);
        bytes[2] = (byte) (value >> 8);
        bytes[3] = (byte) (value);

        return bytes;
    }

    public static void int2byte(int value, byte[] bytes, int offset)
    {
        bytes[offset + 0] = (byte) (value >> 24);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 3] = (byte) (value);
    }

    /**
     * Takes an int but writes only its low 16 bits, high byte first; larger values are truncated.
     */
    public static byte[] short2byte(int value)
    {
        byte[] bytes = new byte[2];

        bytes[0] = (byte) (value >> 8);
        bytes[1] = (byte) (value);

        return bytes;
    }

    public static void short2byte(int value, byte[] bytes, int offset)
    {
        bytes[offset + 0] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) (value);
    }

    public static byte[] long2byte(long value)
    {
        byte[] bytes = new byte[8];

        bytes[0] = (byte) (value >> 56);
        bytes[1] = (byte) (value >> 48);
        bytes[2] = (byte) (value >> 40);
        bytes[3] = (byte) (value >> 32);
        bytes[4] = (byte) (value >> 24);
        bytes[5] = (byte) (value >> 16);
        bytes[6] = (byte) (value >> 8);
        bytes[7] = (byte) (value);

        return bytes;
    }



    public static void long2byte(long value, byte[] bytes, int offset)
    {
        bytes[offset + 0] = (byte) (value >> 56);
        bytes[offset + 1] = (byte) (value >> 48);
        bytes[offset + 2] = (byte) (value >> 40);
        bytes[offset + 3] = (byte) (value >> 32);
        bytes[offset + 4] = (byte) (value >> 24);
        bytes[offset + 5] = (byte) (value >> 16);
        bytes[offset + 6] = (byte) (value >> 8);
        bytes[offset + 7] = (byte) (value);
    }

    /**
     * Little-endian counterpart of int2byte: the lowest byte goes to offset, so 1 is written as
     * {1,0,0,0}.
     */
    public static void sint2byte(int value, byte[] bytes, int offset)
    {
        bytes[offset + 3] = (byte) (value >> 24);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 0] = (byte) (value);

    }


    /**
     * Little-endian read; each shifted byte is masked to its own lane, so sign extension cannot
     * spill into higher bytes, and {0xFF,0,0,0} gives 255.
     */
    public static int sbyte2int(byte[] bytes, int offset)
    {
        int n = 0;

        int byte1 = bytes[offset + 0] & 0xFF;
        int byte2 = bytes[offset + 1] << 8 & 0xFF00;
        int byte3 = bytes[offset + 2] << 16 & 0xFF0000;
        int byte4 = bytes[offset + 3] << 24 & 0xFF000000;

        n = byte1 | byte2 | byte3 | byte4;

        return n;
    }

    /**
     * Little-endian 16-bit read returned unsigned in 0..65535, so {0x34,0x12} gives 0x1234.
     */
    public static int sbyte2short(byte[] bytes, int offset)
    {
        int n = 0;

        int byte1 = bytes[offset + 0] & 0xFF;
        int byte2 = bytes[offset + 1] << 8 & 0xFF00;

        n = byte1 | byte2;

        return n;
    }

    /**
     * Copies exactly length bytes, then decodes up to the first zero byte inside that window.
     */
    public static String sbyte2string(byte[] bytes, int offset, int length)
    {
        byte[] string_bytes = new byte[length];

        System.arraycopy(bytes, offset, string_bytes, 0, length);

        return byte2string(string_bytes, 0);
    }

    /**
     * Zero-pads when newLength exceeds the original and truncates when it is shorter.
     */
    public static byte[] copyOf(byte[] original, int newLength)
    {
        byte[] copy = new byte[newLength];

        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));

        return copy;

    }

    /**
     * Big-endian; the byte casts drop the sign bits that >>> leaves after promoting the short to
     * int.
     */
    public static byte[] short2bytes(short s)
    {
        byte[] bytes = new byte[2];

        bytes[1] = (byte) (s);
        bytes[0] = (byte) (s >>> 8);
        return bytes;
    }
    public static byte[] int2bytes(int i)
    {
        byte[] bytes = new byte[4];

        bytes[3] = (byte) (i);
        bytes[2] = (byte) (i >>> 8);
        bytes[1] = (byte) (i >>> 16);
        bytes[0] = (byte) (i >>> 24);

        return bytes;

    }
    /**
     * Stores the IEEE 754 bit pattern from floatToIntBits big-endian; bytes2float reverses it.
     */
    public static byte[] float2bytes(float f)
    {
        byte[] bytes = new byte[4];
        int i = Float.floatToIntBits(f);

        bytes[3] = (byte) (i);
        bytes[2] = (byte) (i >>> 8);
        bytes[1] = (byte) (i >>> 16);
        bytes[0] = (byte) (i >>> 24);

        return bytes;
    }
    public static byte[] long2bytes(long l)
    {
        byte[] bytes = new byte[8];

        bytes[7] = (byte) (l);
        bytes[6] = (byte) (l >>> 8);
        bytes[5] = (byte) (l >>> 16);
        bytes[4] = (byte) (l >>> 24);
        bytes[3] = (byte) (l >>> 32);
        bytes[2] = (byte) (l >>> 40);
        bytes[1] = (byte) (l >>> 48);
        bytes[0] = (byte) (l >>> 56);

        return bytes;

    }
    /**
     * Same layout as long2bytes, applied to doubleToLongBits; bytes2double reverses it.
     */
    public static byte[] double2bytes(double d)
    {
        byte[] bytes = new byte[8];
        long l = Double.doubleToLongBits(d);

        bytes[7] = (byte) (l);
        bytes[6] = (byte) (l >>> 8);
        bytes[5] = (byte) (l >>> 16);
        bytes[4] = (byte) (l >>> 24);
        bytes[3] = (byte) (l >>> 32);
        bytes[2] = (byte) (l >>> 40);
        bytes[1] = (byte) (l >>> 48);
        bytes[0] = (byte) (l >>> 56);

        return bytes;
    }

    /**
     * Big-endian 16-bit read; narrowing the shifted high byte to short restores the sign, so
     * {0xFF,0xFE} gives -2.
     */
    public static short bytes2short(byte[] bytes)
    {
        short s = 0;

        short s0 = (short) (bytes[1] & 0xFF);
        short s1 = (short) (bytes[0] & 0xFF);
        s1 <<= 8;
        s = (short) (s0 + s1);

        return s;
    }
    /**
     * Unlike bytes2short, the high byte is not masked, so the int result is sign-extended:
     * {0xFF,0xFE} gives -2.
     */
    public static int byte2short(byte[] bytes, int offset)
    {
        int n = 0;
        int byte1 = bytes[offset + 1] & 0xFF;
        int byte2 = bytes[offset + 0] << 8;
        n = byte1 | byte2;
        return n;
    }
    /**
     * Adding the lanes equals OR-ing them because they do not overlap, and i3 << 24 carries into
     * the sign bit when the top byte is 0x80 or more.
     */
    public static int bytes2int(byte[] bytes)
    {
        int i = 0;
        int i0 = (bytes[3] & 0xFF);
        int i1 = (bytes[2] & 0xFF);
        int i2 = (bytes[1] & 0xFF);
        int i3 = (bytes[0] & 0xFF);
        i1 <<= 8;
        i2 <<= 16;
        i3 <<= 24;
        i = i0 + i1 + i2 + i3;

        return i;
    }
    /**
     * Only the top byte keeps its sign, and << 56 shifts its extension bits out, matching
     * byte2long.
     */
    public static long bytes2long(byte[] bytes)
    {
        long l = 0;

        long i0 = (bytes[7] & 0xFFL);
        long i1 = (bytes[6] & 0xFFL);
        long i2 = (bytes[5] & 0xFFL);
        long i3 = (bytes[4] & 0xFFL);
        long i4 = (bytes[3] & 0xFFL);
        long i5 = (bytes[2] & 0xFFL);
        long i6 = (bytes[1] & 0xFFL);
        long i7 = (long) (bytes[0]);

        i1 <<= 8L;
        i2 <<= 16L;
        i3 <<= 24L;
        i4 <<= 32L;
        i5 <<= 40L;
        i6 <<= 48L;
        i7 <<= 56L;

        l = i0 + i1 + i2 + i3 + i4 + i5 + i6 + i7;

        return l;

    }
    public static double bytes2double(byte[] bytes)
    {
        double d = 0;
        long l = 0;

        long i0 = (bytes[7] & 0xFFL);
        long i1 = (bytes[6] & 0xFFL);
        long i2 = (bytes[5] & 0xFFL);
        long i3 = (bytes[4] & 0xFFL);
        long i4 = (bytes[3] & 0xFFL);
        long i5 = (bytes[2] & 0xFFL);
        long i6 = (bytes[1] & 0xFFL);
        long i7 = (long) (bytes[0]);

        i1 <<= 8L;
        i2 <<= 16L;
        i3 <<= 24L;
        i4 <<= 32L;
        i5 <<= 40L;
        i6 <<= 48L;
        i7 <<= 56L;

        l = i0 + i1 + i2 + i3 + i4 + i5 + i6 + i7;

        d = Double.longBitsToDouble(l);

        return d;
    }
    public static float bytes2float(byte[] bytes)
    {
        return Float.intBitsToFloat(bytes2int(bytes));
    }

    // 十六进制字符串转换为字节数组
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        // Two hex digits make one byte, so a trailing odd digit is ignored: "1A2" gives {0x1A}.
        byte[] bytes = new byte[hexString.length() / 2];
        int d;
        for (int i = 0; i < bytes.length; i++) {
            // A pair that fails to parse, such as "zz", leaves its byte as 0 instead of aborting.
            try {
                d = Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16)
                        & 0xff;
                bytes[i] = (byte) d;
            } catch (Exception e) {

            }
        }
        return bytes;
    }
    // 字节数组转换为十六进制字符串
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(24);
        for (int i = 0; i < bytes.length; i++) {
            // Writes two lowercase hex digits per byte, left-padding single digits with '0', so
            // {10, -1} gives "0aff".
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
    public static String byte2String(byte[] bt) {

        // Null or empty input returns null, not an empty string.
        if (bt == null || bt.length == 0)
            return null;

        String string = null;
        try {
            string = new String(bt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return string;
    }

    public static byte[] string2Bytes(String string)
    {
        // Null in, null out; otherwise the string's UTF-8 bytes.
        if (null == string) {
            return null;
        }

        byte[] data = null;
        try {
            data = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return data;
    }
}
