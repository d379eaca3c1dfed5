/*
 * Checks a request's parameters against their RSA signature, using the Alipay public key, charset
 * and sign type from AlipayProperties, and reduces every outcome to true or false.
 */
package com.melnevan.edu.pay.service.impl;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.melnevan.edu.pay.configuration.AlipayProperties;
import com.melnevan.edu.pay.service.AlipayService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AlipayServiceImpl implements AlipayService {

    @Autowired
    private AlipayProperties alipayProperties;

    @Override
    public boolean verifySign(HttpServletRequest request) {
        // A parameter given more than once is joined with commas, as Alipay's own examples do.
        Map<String, String> params = new HashMap<>();
        // sign and sign_type go into the map too; rsaCheckV1 leaves them out of the signed
        // content. An out_trade_no sent twice as 1 and 2 becomes "1,2", so the check fails.
        request.getParameterMap().forEach((key, values) -> params.put(key, String.join(",", values)));
        try {
            return AlipaySignature.rsaCheckV1(params, alipayProperties.getAlipayPublicKey(),
                    alipayProperties.getCharset(), alipayProperties.getSignType());
        } catch (AlipayApiException e) {
            // Any AlipayApiException from the check counts as a failed check instead of reaching
            // the caller.
            return false;
        }
    }
}
