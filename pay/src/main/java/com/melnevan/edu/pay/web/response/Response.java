/*
 * A single-method interface, so a lambda can supply the error code.
 */
package com.melnevan.edu.pay.web.response;

@FunctionalInterface
public interface Response {
    int getError();
}
