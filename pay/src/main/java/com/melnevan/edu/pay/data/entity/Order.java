/*
 * JPA entity for one payment order in table pay_order; its generated outTradeNo is the number
 * Alipay's notifies name as out_trade_no and the one a Trade's outOrderNo holds.
 */
package com.melnevan.edu.pay.data.entity;

import com.melnevan.edu.pay.util.enums.OrderStatus;
import com.melnevan.edu.pay.util.enums.PlatformType;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "pay_order")
public class Order {
    /**
     * IDENTITY lets the database assign the key on insert, so a new Order has a null outTradeNo
     * until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer outTradeNo;

    private double price;

    @Enumerated(EnumType.STRING)
    private PlatformType platformType;

    private Long userId;

    private int productId;

    @Enumerated(EnumType.STRING)
    private OrderStatus status;

    private LocalDateTime createTime;

    /**
     * The page-pay form or link that the Alipay SDK built for this order.
     */
    @Lob
    private String payHtml;

    /**
     * Leaves outTradeNo and payHtml null; callers may pass a null createTime, as the tests do.
     */
    public Order(double price, PlatformType platformType, Long userId, int productId, OrderStatus status, LocalDateTime createTime) {
        this.price = price;
        this.platformType = platformType;
        this.userId = userId;
        this.productId = productId;
        this.status = status;
        this.createTime = createTime;
    }
}
