/*
 * Declares one boolean check made on an incoming HTTP request.
 */
package com.melnevan.edu.pay.service;

import javax.servlet.http.HttpServletRequest;

public interface AlipayService {
    boolean verifySign(HttpServletRequest request);
}
