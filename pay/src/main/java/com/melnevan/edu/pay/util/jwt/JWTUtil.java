package com.melnevan.edu.pay.util.jwt;

/**
 @description: jwt token 工具
 */
public interface JWTUtil {
    String createToken(String name);

    /**
     * True when the token's signature verifies and it has not expired, false otherwise.
     */
    boolean verifyToken(String token);
}
