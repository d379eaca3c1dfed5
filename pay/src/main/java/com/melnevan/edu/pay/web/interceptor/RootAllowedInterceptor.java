/*
 * Runs before each handler and checks the root JWT only for methods that ask for it, refusing a
 * request by throwing rather than by returning false.
 */
package com.melnevan.edu.pay.web.interceptor;

import com.melnevan.edu.pay.util.jwt.JWTUtil;
import com.melnevan.edu.pay.web.annotation.RootAllowed;
import com.melnevan.edu.pay.web.exception.AuthException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * A method marked @RootAllowed (required) admits only a request whose Authorization header is
 * "Bearer " and a token that /auth/login handed out.
 */
@Component
public class RootAllowedInterceptor implements HandlerInterceptor {

    @Autowired
    private JWTUtil jwtUtil;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Handlers that are not controller methods, such as static resources, pass unchecked.
        if (handler instanceof HandlerMethod) {
            RootAllowed rootAllowed = ((HandlerMethod) handler).getMethodAnnotation(RootAllowed.class);
            if (rootAllowed != null && rootAllowed.required()) {
                String authorization = request.getHeader("Authorization");
                // The checks short-circuit, so verifyToken only sees the text after the
                // seven-character prefix; a bare token without that prefix is refused.
                if (authorization == null || !authorization.startsWith("Bearer ")
                        || !jwtUtil.verifyToken(authorization.substring("Bearer ".length()))) {
                    // Throwing lets the exception handling write the reply; the tests expect a
                    // server error whose msg is this text.
                    throw new AuthException(401, "需要root权限");
                }
            }
        }
        return true;
    }
}
