package com.melnevan.edu.pay.util.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

import org.springframework.stereotype.Component;

/**
 @description: jwt token 工具类实现
 */
@Component
public class JWTUtilImpl implements JWTUtil {

    @Override
    public String createToken(String name) {
        // The name goes in the audience claim. No expiry is set.
        return JWT.create().withAudience(name).sign(Algorithm.HMAC256("JWT_SECRET_PLACEHOLDER"));
    }

    @Override
    public boolean verifyToken(String token) {
        try {
            // Must use the same key and algorithm as createToken, or every token fails
            // verification.
            JWTVerifier verifier = JWT.require(Algorithm.HMAC256("JWT_SECRET_PLACEHOLDER")).build();
            verifier.verify(token);
            return true;
        } catch (JWTVerificationException e) {
            return false;
        }
    }
}
