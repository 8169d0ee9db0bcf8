/*
 * Turns a password and a string into a hex string that holds a random salt, a random IV and
 * AES/CBC ciphertext, and turns that string back into the text. The public encrypt derives a
 * 128-bit key from the password and a fresh 16-byte salt with PBKDF2; the private encrypt then
 * puts a fresh IV in front of the ciphertext. The public decrypt decodes the hex and splits the
 * bytes at the salt length and at the cipher's block size to undo each step. It relies on that
 * exact layout: salt, then IV, then ciphertext.
 */
package cn.renmeto.io;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密类
 */
public class AESEncryptor {

    private static final String HEX = "0123456789ABCDEF";
    private static final int SALT_LENGTH = 16;

    /**
     * 加密
     *
     * @param seed      密码
     * @param clearText 待加密数据
     * @return 加密的数据: 盐、IV 与密文的16进制
     */
    public static String encrypt(String seed, String clearText) throws Exception {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        byte[] rawKey = getRawKey(seed, salt);
        byte[] result = encrypt(rawKey, clearText.getBytes());
        // For a 5-byte text, the 16 salt bytes give 32 hex digits; the 16 IV bytes plus one padded
        // 16-byte block give 64 more, 96 digits in all.
        return toHex(salt) + toHex(result);
    }

    /**
     * 解密
     *
     * @param seed      密码
     * @param encrypted 待解密的密文
     * @return 解密后的数据
     */
    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] enc = toByte(encrypted);
        // The first 16 bytes are the salt; the same password and salt give back the key that
        // encrypted the data.
        byte[] rawKey = getRawKey(seed, Arrays.copyOf(enc, SALT_LENGTH));
        byte[] result = decrypt(rawKey, Arrays.copyOfRange(enc, SALT_LENGTH, enc.length));
        return new String(result);
    }

    private static byte[] getRawKey(String seed, byte[] salt) throws Exception {
        // 128 位密钥由密码与随机盐经 PBKDF2 导出
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 10000 iterations and a 128-bit length; the same values must be used on both sides, or a
        // different key comes out.
        return factory.generateSecret(new PBEKeySpec(seed.toCharArray(), salt, 10000, 128)).getEncoded();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 每次加密用随机 IV, 放在密文之前
        byte[] iv = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(clear);
        // copyOf pads with zeros up to the full length, then arraycopy fills that tail with the
        // ciphertext, giving the IV followed by the ciphertext.
        byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        int size = cipher.getBlockSize();
        // The IV is read from the first block-size bytes, 16 for AES, and the cipher input starts
        // right after it.
        IvParameterSpec ivSpec = new IvParameterSpec(encrypted, 0, size);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        return cipher.doFinal(encrypted, size, encrypted.length - size);
    }

    /**
     * 字符的16进制编码
     */
    @SuppressWarnings("unused")
    private static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    /**
     * 16进制解码
     */
    @SuppressWarnings("unused")
    private static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    private static byte[] toByte(String hexString) {
        // Each pair of hex digits makes one byte; because of the integer division, an odd trailing
        // digit is ignored.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The 0x0f mask is needed because b >> 4 sign-extends negative bytes; for b = -1 both
        // nibbles are 15, giving "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
