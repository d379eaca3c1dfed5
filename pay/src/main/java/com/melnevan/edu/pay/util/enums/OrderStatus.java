package com.melnevan.edu.pay.util.enums;

/**
 订单处理状态
 */
public enum OrderStatus {
//    交易成功
    SUCCESS,
//    交易失败
    FAILED,
//    处理中
    PROCESSING,
//    已经退款
    REFUND
}
