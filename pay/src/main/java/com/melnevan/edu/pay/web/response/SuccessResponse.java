/*
 * Success reply: getError is fixed at 0, which the tests read as success, and data carries the
 * payload.
 */
package com.melnevan.edu.pay.web.response;

import lombok.Getter;

/**
 * Written to JSON as {"error": 0, "data": ...}.
 */
@Getter
public class SuccessResponse implements Response {
    private final Object data;

    public SuccessResponse(Object data) {
        this.data = data;
    }

    @Override
    public int getError() {
        return 0;
    }
}
