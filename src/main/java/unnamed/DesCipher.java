/*
 * Static DES and triple-DES helpers over raw byte arrays, all without padding, so input length
 * must be a multiple of 8 bytes or doFinal throws. Every method catches any exception, prints it
 * and returns null, so callers must null-check the result. The triple-DES methods first widen 8-
 * and 16-byte keys to the 24 bytes DESede expects. Keys of any other length are passed through
 * unchanged and rejected later if invalid.
 */
package unnamed;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    /**
     * Single DES in ECB mode; DESKeySpec uses the first 8 bytes of key and throws if fewer are
     * given. ECB encrypts each 8-byte block independently, so 16 bytes of input give 16 bytes of
     * output.
     */
    public static byte[] desEncrypt(byte[] key, byte[] src)
    {
        try
        { // 生成一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key);
            // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            // 用密钥初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
            // 正式执行加密操作
            return cipher.doFinal(src);
        }
        catch (Exception e)
        {
            System.err.println("DES算法，加密数据出错!");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of desEncrypt with the same key handling. It returns null for a short key or an
     * input length not divisible by 8.
     */
    public static byte[] desDecrypt(byte[] key, byte[] src)
    {
        try
        { // 生成一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key);
            // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

            // 用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
            // 开始解密操作
            return cipher.doFinal(src);
        }
        catch (Exception e)
        {
            System.err.println("DES算法，解密出错。");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 3des加密
     *
     * @param key
     *            加密密钥
     * @param data
     *            加密数据
     * @return TDES加密后密文数据
     */

    public static byte[] tripleDesEncrypt(byte[] key, byte[] data) {
        try {
            byte[] buf ;
            // A 16-byte key K1K2 becomes K1K2K1 (two-key triple DES). An 8-byte key K becomes KKK,
            // which encrypts the same as single DES with K.
            if (key.length == 16) {
                buf = new byte[24];
                System.arraycopy(key, 0, buf, 0, 16);
                System.arraycopy(key, 0, buf, 16, 8);
                key = buf;
            } else if (key.length == 8) {
                buf = new byte[24];
                System.arraycopy(key, 0, buf, 0, 8);
                System.arraycopy(key, 0, buf, 8, 8);
                System.arraycopy(key, 0, buf, 16, 8);
                key = buf;
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /** 3DES 的 CBC 模式 解密（全零IV）
     */
    public static byte[] tripleDesCbcDecrypt(byte[] key, byte[] srcData) {
        byte[] buf = new byte[24];
        if (key.length == 16) {
            System.arraycopy(key, 0, buf, 0, 16);
            System.arraycopy(key, 0, buf, 16, 8);
            key = buf;
        } else if (key.length == 8) {
            System.arraycopy(key, 0, buf, 0, 8);
            System.arraycopy(key, 0, buf, 8, 8);
            System.arraycopy(key, 0, buf, 16, 8);
            key = buf;
        }
        try {
            SecretKeyFactory factory = SecretKeyFactory
                    .getInstance("desede");
            // Zero-filled 8-byte IV, so the first block decrypts exactly as in ECB. Each later
            // block is XORed with the preceding ciphertext block.
            byte ivData[] = new byte[8];
            DESedeKeySpec spec = new DESedeKeySpec(key);

            SecretKey secretKey=factory.generateSecret(spec);
            IvParameterSpec iv2 = new IvParameterSpec(ivData);
            Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey,iv2);
            return cipher.doFinal(srcData);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 3des解密
     *
     * @param key 解密密钥
     * @param data 解密数据
     * @return 解密后数据
     */
    public static byte[] tripleDesDecrypt(byte[] key, byte[] data) {
        byte[] buf = new byte[24];
        // Key widening matches tripleDesEncrypt, so a block encrypted there with the same key
        // decrypts back here.
        if (key.length == 16) {
            System.arraycopy(key, 0, buf, 0, 16);
            System.arraycopy(key, 0, buf, 16, 8);
            key = buf;
        } else if (key.length == 8) {
            System.arraycopy(key, 0, buf, 0, 8);
            System.arraycopy(key, 0, buf, 8, 8);
            System.arraycopy(key, 0, buf, 16, 8);
            key = buf;
        }
        // Key creation and the cipher work are caught separately, but both failure paths return
        // null.
        SecretKeySpec secretKeySpec = null;
        try {
            secretKeySpec = new SecretKeySpec(key, "DESede");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
