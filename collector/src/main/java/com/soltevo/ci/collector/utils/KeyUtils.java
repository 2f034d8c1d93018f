package com.soltevo.ci.collector.utils;

import com.soltevo.ci.encrypt.EncryptMode;
import com.soltevo.ci.sharedlibs.runtime.ContainerInjectedProperties;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * A util to read public keys and encrypt credentials with them.
 */
public class KeyUtils {

    private static final EncryptMode encryptMode;

    static {
        boolean useLegacyEncryption = ContainerInjectedProperties.getBoolean("USE_LEGACY_ENCRYPTION", "true");
        encryptMode = useLegacyEncryption ? EncryptMode.LEGACY : EncryptMode.FIPS;
    }

    public static PublicKey getPublicKey(String encodedPublicKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(encodedPublicKey));
        return keyFactory.generatePublic(pubKeySpec);
    }

    /**
     * Encrypts the credential with the given public key.
     * In legacy mode a credential of up to 245 bytes is encrypted with RSA directly; a longer one is
     * encrypted with a random AES key, which is itself RSA-encrypted.
     * Otherwise the credential is encrypted with AES/GCM and the AES key is wrapped with RSA.
     * @param publicKey - collectors public key
     * @param value is the credential to be encrypted
     * @return the encrypted credential, prefixed with the encrypted AES key where one is used
     */
    public static String encrypt(PublicKey publicKey, String value) throws Exception {

        if (Objects.isNull(publicKey)) throw new IllegalArgumentException("PublicKey could not be null");

        if (Objects.isNull(value)) throw new IllegalArgumentException("Credential could not be null");


        SecureRandom rand = new SecureRandom();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128, rand);
        SecretKey aesKey = generator.generateKey();

        byte[] valueBytes = value.getBytes("UTF-8");

        if (encryptMode == EncryptMode.LEGACY) {
            if (valueBytes.length <= 245) return encryptShort(publicKey, value);

            Cipher cipherAes = Cipher.getInstance("AES");

            // encode the credential using AES algo with randomly generated key
            cipherAes.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encryptedBytes = cipherAes.doFinal(valueBytes);

            //Base64 encode the AES key
            String randomAesKey = Base64.getEncoder().encodeToString(aesKey.getEncoded());

            // encrypt the base64 encoded AES key using collectors public key - 245 chars length
            String encryptedAesKey = encryptShort(publicKey, randomAesKey);

            //encode the credential using base 64
            String encryptedCredential = Base64.getEncoder().encodeToString(encryptedBytes);

            return String.join(encryptMode.getDelimeter(), encryptedAesKey, encryptedCredential);
        }

        byte[] iv = new byte[GCM_IV_LENGTH];
        rand.nextBytes(iv);

        Cipher cipherAes = Cipher.getInstance("AES/GCM/NoPadding");

        // encode the credential using AES algo with randomly generated key
        GCMParameterSpec parameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH, iv); //128 bit auth tag length
        cipherAes.init(Cipher.ENCRYPT_MODE, aesKey, parameterSpec);
        byte[] encryptedBytes = cipherAes.doFinal(valueBytes);

        //include iv to encryptedBytes
        ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + encryptedBytes.length);
        byteBuffer.put(iv);
        byteBuffer.put(encryptedBytes);

        //encode the iv and credential using base 64
        String encryptedCredential = Base64.getEncoder().encodeToString(byteBuffer.array());

        // wrap the AES key with the collectors public key
        String encryptedAesKey = wrap(publicKey, aesKey);

        return String.join(encryptMode.getDelimeter(), encryptedAesKey, encryptedCredential);
    }

    /**
     * Encrypt small batch of data upto 245 bytes
     * @param publicKey collectors public key
     * @param value value to be encrypted
     * @return encrypted value
     * @throws Exception
     */
    private static String encryptShort(PublicKey publicKey, String value) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // encrypt the credential using collectors public key - 245 chars length
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedBytes = cipher.doFinal(value.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }

    private static String wrap(PublicKey publicKey, SecretKey value) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");

        // wrap the secret key using collectors public key
        cipher.init(Cipher.WRAP_MODE, publicKey);
        byte[] encryptedBytes = cipher.wrap(value);
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }

    private static final int GCM_IV_LENGTH = 12; // initial vector(bytes)

    private static final int GCM_TAG_LENGTH = 128; //tag length (bits)
}
