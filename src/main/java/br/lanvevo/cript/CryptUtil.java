package br.lanvevo.cript;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decripta respostas do webservice (header WS_CRYPT_ON=1).
 * Regra: AES/CBC/PKCS5Padding, chave = SHA-256(UTF-8 da key), data = Base64(IV de 16 bytes + cifrado), texto em UTF-8.
 */
public class CryptUtil {

    private static final String TAG = "CryptUtil";

    // Chave derivada em cache (por key); cleanCipher() descarta ao trocar de sessão.
    private static String cachedKey;
    private static SecretKeySpec cachedSpec;

    /**
     * Texto decriptado, ou null se a key/data forem inválidas ou a decriptação falhar.
     */
    public static synchronized String decryptAES(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            if (cachedSpec == null || !key.equals(cachedKey)) {
                byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
                cachedSpec = new SecretKeySpec(k, "AES");
                cachedKey = key;
            }
            byte[] bytes = Base64.decode(data.trim(), Base64.DEFAULT);
            if (bytes.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, cachedSpec, new IvParameterSpec(Arrays.copyOfRange(bytes, 0, 16)));
            byte[] plain = cipher.doFinal(bytes, 16, bytes.length - 16);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "decryptAES: " + e.getMessage());
            return null;
        }
    }

    public static synchronized void cleanCipher() {
        cachedKey = null;
        cachedSpec = null;
    }
}
