/*
 * Encrypts and decrypts strings with DES, using a key built from the key string's bytes, and
 * Base64-encodes the ciphertext so it can travel as text. Both methods turn the key into a
 * SecretKey through SecretKeyFactory and take a Cipher from the provider's default DES
 * transformation. A value therefore decrypts only with the same key and the same provider
 * defaults. Any failure is printed and comes back as null, for example a key shorter than eight
 * bytes, bad Base64 or bad padding.
 */
package com.evveza.adreader.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * @Description: 功能：DES加密解密
 */
public class DesUtils {

    public static String decrypt(String src, String key) {
        try {
            byte[] baseResult = Base64.decode(src, Base64.DEFAULT);
            SecureRandom sr = new SecureRandom();
            // DESKeySpec uses only the first eight bytes of the key in the platform default
            // charset. Extra bytes are ignored, and fewer than eight throw, which ends in null.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            //创建一个密匙工厂,然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Decryption must rebuild the key exactly as encrypt does, or doFinal fails on the
            // padding and the method returns null.
            SecretKey securekey = keyFactory.generateSecret(dks);
            //Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES");
            //用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
            //正式执行解密操作
            byte[] result = cipher.doFinal(baseResult);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
    * @Description: DES的加密
    *  @param src 原始文本
     * @param key 密钥
    * @Return java.lang.String 密文
    */
    public static String encrypt(String src, String key) {
        try {
            //生成一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            //从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            //创建一个密匙工厂,然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
            //正式执行加密操作
            byte[] bytes = cipher.doFinal(src.getBytes());
            // Base64.DEFAULT inserts line breaks into long output, and decrypt's DEFAULT decoding
            // accepts them, so the two methods round-trip.
            String res = Base64.encodeToString(bytes, Base64.DEFAULT);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
