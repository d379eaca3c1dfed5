/*
 * JSON body of POST /alipay/pay: who buys which product on which platform, at what price, and
 * where to return.
 */
package com.melnevan.edu.pay.controller.dto;

import com.melnevan.edu.pay.util.enums.PlatformType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PayModelDTO {
    private Long userId;
    private int productId;
    private PlatformType platformType;
    private double price;
    private String subject;
    private String returnUrl;
}
