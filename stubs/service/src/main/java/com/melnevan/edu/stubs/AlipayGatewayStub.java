// Stand-in for the Alipay gateway; answers every call as unpaid.
package com.melnevan.edu.stubs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the Alipay gateway (not Alipay; billing is not rebuilt): every call answers as
 * unpaid, "the trade does not exist", in the gateway's reply form and signed with the stand-in's
 * key, so that the pay service's SDK checks it as it would a real reply.
 */
@RestController
public class AlipayGatewayStub {

    private static final String UNPAID = "{\"code\":\"40004\",\"msg\":\"Business Failed\","
            + "\"sub_code\":\"ACQ.TRADE_NOT_EXIST\",\"sub_msg\":\"交易不存在\"}";

    @Value("${stub.alipay.private-key}")
    private String privateKey;

    @RequestMapping("/gateway.do")
    public String gateway(@RequestParam String method) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
        signature.update(UNPAID.getBytes(StandardCharsets.UTF_8));
        return "{\"" + method.replace('.', '_') + "_response\":" + UNPAID
                + ",\"sign\":\"" + Base64.getEncoder().encodeToString(signature.sign()) + "\"}";
    }
}
