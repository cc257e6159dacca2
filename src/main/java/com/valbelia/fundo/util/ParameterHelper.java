/*
 * Collects request parameters in a Builder that holds two maps: the ones to send, kept in
 * insertion order, and the ones to sign. build() hashes the signed map once through sign() and
 * passes both results to the private constructor. toMap() then returns the sent parameters with
 * that hash added under "sign".
 */
package com.valbelia.fundo.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters with their signature: "sign" is the MD5 (lowercase hex) of the signed
 * parameters sorted by key and joined as k1=v1&k2=v2. The "__SECRET__" parameter only feeds the
 * signature and is never sent.
 */
public class ParameterHelper {

    public static final String SECRET_KEY = "__SECRET__";

    private final Map<String, String> mParams;
    private final String mSign;

    private ParameterHelper(Map<String, String> params, String sign) {
        mParams = params;
        mSign = sign;
    }

    /**
     * Returns a fresh copy on each call, so callers may change it. A parameter named "sign" is
     * overwritten by the signature.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>(mParams);
        map.put("sign", mSign);
        return map;
    }

    /**
     * The TreeMap sorts with String.compareTo, so uppercase keys come before lowercase ones, and a
     * null value is appended as "null". Example: {b=2, a=1} is hashed as "a=1&b=2".
     */
    public static String sign(Map<String, String> signed) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(signed).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads leading zeros, so the
            // result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Map<String, String> mParams = new LinkedHashMap<>();
        private final Map<String, String> mSigned = new HashMap<>();

        public Builder addParameter(String key, String value) {
            return addParameter(key, value, true);
        }

        /**
         * @param signed whether the parameter takes part in the signature
         */
        public Builder addParameter(String key, String value, boolean signed) {
            if (!SECRET_KEY.equals(key)) {
                // Adding the same key twice keeps its first position in this map but its last
                // value in both maps.
                mParams.put(key, value);
            }
            // The secret key with signed false is stored nowhere.
            if (signed) {
                mSigned.put(key, value);
            }
            return this;
        }

        public ParameterHelper build() {
            return new ParameterHelper(mParams, sign(mSigned));
        }
    }
}
