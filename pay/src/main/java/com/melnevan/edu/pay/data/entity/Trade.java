/*
 * JPA entity linking Alipay's trade number to the order it paid; the tests look it up by the
 * order's outTradeNo after a successful notify.
 */
package com.melnevan.edu.pay.data.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
public class Trade {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Alipay's trade number.
     */
    private String tradeNo;

    /**
     * The outTradeNo of the paid order.
     */
    private Integer outOrderNo;
}
