package com.valnofen.lyt.password;

import android.util.Base64;

import com.valnofen.lyt.utilities.LYT_Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC helper keyed by a passphrase, plus hex digest helpers.
 */
public class Encryption {


    /**
     * Costruttore. Inizializza la chiave di crittografia
     */
    public Encryption(String etPass) {
        // The passphrase bytes are used directly as the AES key, so they must be 16, 24 or 32
        // bytes long or init throws InvalidKeyException.
        newKey = new SecretKeySpec(etPass.getBytes(), "AES");
        log = new LYT_Log(Encryption.class);
    }

    private static final String key = "YOUR_AES_KEY_HERE";
    private static final String iv = "098321qwertyuiop";
    /**
     * This field is static, so creating another Encryption changes the key used by every instance.
     */
    public static SecretKeySpec newKey;
    public static Cipher cipher;
    private static LYT_Log log;


    /**
     * Metodo che cripta il testo passato come parametro con la tecnica AES.
     * @param text il testo da criptare.
     * @return il testo criptato
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String AESencrypt(String text) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // AES/CBC needs a 16-byte IV. The same IV is used in AESdecrypt, so the two methods
        // round-trip.
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        log.print(newKey.toString());
        return Base64.encodeToString(cipher.doFinal(text.getBytes()),Base64.DEFAULT);
    }


    /**
     * Metodo che decripta il testo passato come parametro con la tecnica AES.
     * @param text il testo criptato da decriptare.
     * @return Il testo decriptato.
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String AESdecrypt(String text) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        log.print(newKey.toString());
        // The input must be the Base64 output of AESencrypt. A wrong key or damaged data throws
        // BadPaddingException.
        byte [] textDec = Base64.decode(text,Base64.DEFAULT);
        byte[] textFin = cipher.doFinal(textDec);


        return new String(textFin);
    }

    /**
     * Metodo che cripta una stringa con la tecnica MD5.
     * @param  plain la stringa da criptare in MD5.
     * @return la stringa criptata.
     */
    public static String encrypt(String plain) throws NoSuchAlgorithmException {
        String s = null;
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(plain.getBytes(), 0, plain.length());
            // BigInteger drops leading zero bytes, so the hex result can be shorter than 32
            // characters. For example, a digest starting 0x0A prints as "a…".
            s = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Metodo che cripta una stringa con la tecnica SHA-512.
     * @param  plain la stringa da criptare in SHA-512.
     * @return la stringa criptata.
     */
    public static String encryptSHA512(String plain) throws NoSuchAlgorithmException {
        String s = null;
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-512");
            digest.update(plain.getBytes(), 0, plain.length());
            // As with MD5, leading zeros are dropped, so the result can be shorter than 128 hex
            // characters.
            s = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Builds a 256-bit AES key from a SecureRandom seeded with the given text. Whether the same
     * seed gives the same key depends on the provider.
     */
    public static SecretKey generateKey(String seed)
            throws NoSuchAlgorithmException {
        final SecureRandom secureRandom = new SecureRandom(seed.getBytes());
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

        keyGenerator.init(256, secureRandom);
        final SecretKey key = keyGenerator.generateKey();

        return key;
    }


}
