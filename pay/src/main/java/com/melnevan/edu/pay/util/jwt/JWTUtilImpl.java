package com.melnevan.edu.pay.util.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.security.SecureRandom;
import java.util.Date;

import org.springframework.stereotype.Component;

/**
 @description: jwt token 工具类实现
 */
@Component
public class JWTUtilImpl implements JWTUtil {

    /**
     * Tokens expire this long after they are created.
     */
    private static final long EXPIRY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * A random key drawn at each start: only this process can sign, and a restart ends the tokens.
     */
    private final byte[] secret = new byte[32];

    public JWTUtilImpl() {
        new SecureRandom().nextBytes(secret);
    }

    @Override
    public String createToken(String name) {
        // The name goes in the audience claim.
        return JWT.create().withAudience(name).withExpiresAt(new Date(System.currentTimeMillis() + EXPIRY_MILLIS))
                .sign(Algorithm.HMAC256(secret));
    }

    @Override
    public boolean verifyToken(String token) {
        try {
            // Must use the same key and algorithm as createToken, or every token fails
            // verification; an expired token fails too.
            JWTVerifier verifier = JWT.require(Algorithm.HMAC256(secret)).build();
            verifier.verify(token);
            return true;
        } catch (JWTVerificationException e) {
            return false;
        }
    }
}
