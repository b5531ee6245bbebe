package cn.com.zennotor.lib.core.encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/CBC/PKCS5Padding），密文以Base64文本传递。
 * 16字节的key为AES-128；key与iv由EncryptConfig提供。
 */
public class Aes {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 加密
     *
     * @param text 明文
     * @param key  密钥
     * @param iv   初始向量（16字节）
     * @return Base64编码（不换行）的密文
     */
    public static String encText(String text, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密
     *
     * @param text Base64编码的密文
     * @param key  密钥
     * @param iv   初始向量（16字节）
     * @return 明文
     */
    public static String decText(String text, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }
}
