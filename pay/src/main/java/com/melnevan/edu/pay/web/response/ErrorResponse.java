package com.melnevan.edu.pay.web.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Written to JSON as {"error": ..., "message": ...}.
 */
@Getter
@AllArgsConstructor
public class ErrorResponse implements Response {
    private final int error;
    private final String message;
}
