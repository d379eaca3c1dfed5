/*
 * Handles any exception from controllers in the api package and writes one status code to both the
 * HTTP response and the ErrorResponse body.
 */
package com.melnevan.edu.pay.web.exception;

import com.melnevan.edu.pay.web.response.ErrorResponse;
import com.melnevan.edu.pay.web.response.Response;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice("com.melnevan.edu.pay.controller.api")
public class ApiExceptionHandler {
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Response handle(HttpServletResponse response, Exception exception){
        int error = 500;
        // An AuthException supplies its own code, so 401 gives HTTP 401 and error 401; anything
        // else gets 500.
        if(exception instanceof AuthException) {
            error = ((AuthException) exception).getError();
        }
        response.setStatus(error);
        return new ErrorResponse(error, exception.getMessage());
    }
}
