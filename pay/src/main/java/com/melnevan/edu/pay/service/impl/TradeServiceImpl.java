/*
 * Implements trade operations over TradeRepository; a new trade is saved and flushed at once.
 */
package com.melnevan.edu.pay.service.impl;

import com.melnevan.edu.pay.data.dao.TradeRepository;
import com.melnevan.edu.pay.data.entity.Trade;
import com.melnevan.edu.pay.service.TradeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TradeServiceImpl implements TradeService {

    @Autowired
    TradeRepository tradeRepository;

    @Override
    public Trade createTrade(int outTradeNo, String tradeNo) {
        // The int out trade number is stored as outOrderNo, the field that retrieveTrade later
        // searches on.
        Trade trade = new Trade();
        trade.setTradeNo(tradeNo);
        trade.setOutOrderNo(outTradeNo);
        return tradeRepository.saveAndFlush(trade);
    }

    @Override
    public Trade retrieveTrade(int outTradeNo) {
        // Null when no trade carries this number.
        return tradeRepository.findByOutOrderNo(outTradeNo);
    }

    @Override
    public List<Trade> retrieveAll() {
        return tradeRepository.findAll();
    }
}
