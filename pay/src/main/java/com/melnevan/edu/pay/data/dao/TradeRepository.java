/*
 * Spring Data JPA store for trades, keyed by Integer, with a lookup by out order number.
 */
package com.melnevan.edu.pay.data.dao;

import com.melnevan.edu.pay.data.entity.Trade;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Component;

@Component
public interface TradeRepository extends JpaRepository<Trade, Integer> {
    Trade findByOutOrderNo(Integer outOrderNo);
}
