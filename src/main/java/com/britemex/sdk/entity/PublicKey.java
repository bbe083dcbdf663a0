package com.britemex.sdk.entity;

/**
 * The server's RSA public key (Base64 X.509) and its id (dashed JSON).
 */
public class PublicKey {

    private String keyId;
    /**
     * Base64 text of the X.509 bytes; decode it before building an RSA key.
     */
    private String publicKey;

    public String getKeyId() {
        return keyId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        return "PublicKey{" +
                "keyId='" + keyId + '\'' +
                ", publicKey='" + publicKey + '\'' +
                '}';
    }
}
