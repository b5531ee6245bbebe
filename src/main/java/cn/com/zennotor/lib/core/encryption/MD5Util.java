/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 uppercase hex
 * characters. Any failure, including a null s, is caught and gives "".
 */
package cn.com.zennotor.lib.core.encryption;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public class MD5Util {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 计算字符串（UTF-8字节）的MD5
     *
     * @param s 原文
     * @return 32位大写十六进制字符串；摘要算法不可用时返回""
     */
    public static String MD5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md = digest.digest(s.getBytes("UTF-8"));
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                // The unsigned shift and the mask keep just the high nibble, even for negative
                // bytes: 0xA5 gives index 10 ('A') and then 5.
                str[k++] = HEX_DIGITS[(b >>> 4) & 0x0f];
                str[k++] = HEX_DIGITS[b & 0x0f];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
