/*
 * Encrypts and decrypts JSON messages with AES/CFB128 under a 16-byte key parsed from hex, with
 * the ciphertext carried as Base64. The IV rolls forward: hubEncrypt puts a fresh random IV in the
 * message, encrypts under the current IV, then adopts the new one. clientDecrypt decrypts under
 * the current IV and then adopts the IV it finds. Both sides must therefore handle messages in the
 * same order from the same starting IV. Factories return null for an unusable key, and the public
 * methods return null on failure.
 */
package com.valnofen.lyt.password;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CryptAlgorithm implements CryptHubInterface, CryptClientInterface {
    /**
     * JSON key under which hubEncrypt sends, and clientDecrypt reads, the Base64 IV for the next
     * message.
     */
    private static String NEW_IV_TAG = "NEW_IV";
    private static Random rng = null;
    private static final boolean USE_AES = true;
    private static final int IV_LENGTH = 16;

    public static boolean isActive() {
        return USE_AES;
    }

    private IvParameterSpec ivParameterSpec;

    /**
     * Holds the current IV, which starts all zero. Every encrypt and decrypt builds its
     * IvParameterSpec from this array.
     */
    private byte[] ivByteArray = new byte[IV_LENGTH];
    private byte[] masterKey;

    private CryptAlgorithm(String key) throws Exception {

        if (key == null)
            throw new Exception("Null key");

        // Short keys are left-padded with '0' to 32 hex digits. For example, "abc" becomes 29
        // zeros followed by abc. Longer keys fail the next check, and 32 digits give a 16-byte AES
        // key.
        while (key.length() < 32)
            key = "0" + key;

        if (key.length() != 32)
            throw new Exception("Null key");

        masterKey = hexStringToByteArray(key);


        if (rng == null) {
            rng = new SecureRandom();
        }

    }


    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of hex digits forms one byte, high digit first. For example, "1f" gives (1
            // << 4) + 15 = 31. Input must have an even length; the constructor always passes 32
            // digits.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static CryptHubInterface getHubInterface(String key) {
        CryptHubInterface rVal = null;

        // Any constructor failure, such as a null or over-long key, becomes a null result.
        try {
            rVal = new CryptAlgorithm(key);
        } catch (Exception e) {

        }

        return rVal;
    }

    public static CryptClientInterface getClientInterface(String key) {
        CryptClientInterface rVal = null;
        try {
            rVal = new CryptAlgorithm(key);
        } catch (Exception e) {

        }
        return rVal;
    }

    private byte[] generateRandomIv() {
        byte[] randomIv = new byte[IV_LENGTH];
        rng.nextBytes(randomIv);

        return randomIv;
    }

    private void changeIVparams(byte[] newIv) throws Exception {
        // Copies into the existing array. Any length other than 16 is rejected and leaves the
        // current IV unchanged.
        if (newIv.length != IV_LENGTH) throw new Exception("Iv length must be " + IV_LENGTH + " bytes.");

        for (int i = 0; i < IV_LENGTH; i++)
            ivByteArray[i] = newIv[i];
    }

    private byte[] encrypt(byte[] clear) throws Exception {
        byte[] encrypted = null;

        ivParameterSpec = new IvParameterSpec(ivByteArray);
        SecretKeySpec skeySpec = new SecretKeySpec(masterKey, USE_AES ? "AES" : "DES");
        Cipher cipher = Cipher.getInstance(USE_AES ? "AES/CFB128/NoPadding" : "DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

        encrypted = cipher.doFinal(clear);

        return encrypted;
    }

    private byte[] decrypt(byte[] encrypted) throws Exception {
        byte[] decrypted = null;

        ivParameterSpec = new IvParameterSpec(ivByteArray);
        SecretKeySpec skeySpec = new SecretKeySpec(masterKey, USE_AES ? "AES" : "DES");
        Cipher cipher = Cipher.getInstance(USE_AES ? "AES/CFB128/NoPadding" : "DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

        decrypted = cipher.doFinal(encrypted);

        return decrypted;
    }

    @Override
    public String clientEncrypt(JSONObject message) {
        String rVal = null;

        try {
            String s = message.toString();
            byte[] ba = s.getBytes();
            rVal = Base64.encodeToString(encrypt(ba), Base64.DEFAULT);
        } catch (Exception e) {
        }

        return rVal;
    }

    @Override
    public JSONObject hubDecrypt(String base64EncodedString) {
        JSONObject rVal = null;
        try {

            byte[] eba = Base64.decode(urlDecode(base64EncodedString).getBytes("UTF-8"), Base64.DEFAULT);
            byte[] dba = decrypt(eba);
            String s = new String(dba);
            rVal = new JSONObject(s);
        } catch (Exception e) {
        }
        return rVal;
    }

    private String urlDecode(String base64EncodedString) {
        String rVal = null;
        if (base64EncodedString != null)
            rVal = new String(base64EncodedString).replace("%3d", "=").replace("%2f", "/").replace("%2b", "+").replace("%0A", "");


        return rVal;
    }

    @Override
    public String hubEncrypt(JSONObject message) {
        String rVal = null;
        try {
            byte[] newIV = generateRandomIv();

            // Puts the next IV into the caller's own message object, so it travels inside the
            // ciphertext.
            message.put(this.NEW_IV_TAG, new String(Base64.encode(newIV, Base64.DEFAULT)));

            String s = message.toString();
            byte[] ba = s.getBytes();
            byte[] eba = encrypt(ba);
            // Switches the IV only after encrypting. This message is under the old IV the receiver
            // still holds, and the next message uses the IV it carries.
            changeIVparams(newIV);
            rVal = Base64.encodeToString(eba, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return rVal;
    }

    @Override
    public JSONObject clientDecrypt(String base64EncodedString) {
        JSONObject rVal = null;
        try {
            byte[] eba = Base64.decode(base64EncodedString.getBytes(), Base64.DEFAULT);
            byte[] dba = decrypt(eba);
            String s = new String(dba);
            try {
                // A reply that is a JSON array rather than an object is wrapped under the key
                // BODY.
                rVal = new JSONObject(s);
            } catch (JSONException e) {
                rVal = new JSONObject();
                try {
                    JSONArray ja = new JSONArray(s);
                    rVal.put("BODY", ja);
                } catch (Exception e1) {
                    return null;
                }
            }
            // Adopts the hub's IV for the next exchange. If NEW_IV is missing, badly encoded or
            // not 16 bytes, the method returns null and keeps the current IV.
            changeIVparams(Base64.decode(rVal.getString(NEW_IV_TAG).getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }

        return rVal;
    }

    @Override
    public List<BasicNameValuePair> manipulateBasicNameValuePair(
            List<BasicNameValuePair> nameValuePairs) {
        List<BasicNameValuePair> rVal = nameValuePairs;
        if (isActive()) {
            rVal = new ArrayList<BasicNameValuePair>();
            if (nameValuePairs != null) {
                for (BasicNameValuePair pair : nameValuePairs
                        ) {
                    // Each value is wrapped as {"V": value} and encrypted separately.
                    // clientEncrypt does not move the IV, so all values from one call share it.
                    JSONObject j = new JSONObject();
                    try {
                        j.put("V", pair.getValue());
                        rVal.add(new BasicNameValuePair(pair.getName(), clientEncrypt(j)));
                    } catch (JSONException e) {
                    }
                }
                // Marks the parameter set as encrypted. A null input list gives an empty list
                // without this marker.
                rVal.add(new BasicNameValuePair("crypt", "true"));
            }
        }

        return rVal;
    }

    @Override
    public void resetIV() {
        // Returns to the all-zero IV that a new instance starts with.
        ivByteArray = new byte[IV_LENGTH];
        for (int i = 0; i < IV_LENGTH; i++)
            ivByteArray[i] = (byte) 0x0;

    }
}
