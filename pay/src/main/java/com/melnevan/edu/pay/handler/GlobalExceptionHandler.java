/*
 * Turns exceptions thrown from Spring MVC handlers into Response bodies, after printing their
 * stack traces. Spring picks the handler whose declared type is closest, so Sa-Token exceptions
 * reach the 403 method and everything else reaches the 500 one.
 */
package com.melnevan.edu.pay.handler;

import cn.dev33.satoken.exception.NotLoginException;
import cn.dev33.satoken.exception.NotPermissionException;
import cn.dev33.satoken.exception.SaTokenException;

import com.seecoder.commoncore.util.Response;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(SaTokenException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public Response<String> handleException(SaTokenException ste) {
        ste.printStackTrace();
        // NotPermissionException and NotLoginException get their own codes; other Sa-Token
        // exceptions fall through to a message-only failure, still with status 403.
        if (ste instanceof NotPermissionException) {
            return Response.failed("NOT_PERMISSION", ste.getMessage());
        } else if (ste instanceof NotLoginException) {
            return Response.failed("NOT_LOGIN", ste.getMessage());
        }
        return Response.failed(ste.getMessage());
    }

    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Response<String> handleException(Exception e) {
        e.printStackTrace();
        return Response.failed(e.getMessage());
    }
}
