/*
 * Declares trade creation from two trade numbers, lookup by the out number, and listing all.
 */
package com.melnevan.edu.pay.service;

import com.melnevan.edu.pay.data.entity.Trade;

import java.util.List;

public interface TradeService {
    Trade createTrade(int outTradeNo, String tradeNo);

    Trade retrieveTrade(int outTradeNo);

    List<Trade> retrieveAll();
}
