package com.melnevan.edu.pay.data.dao;

import com.melnevan.edu.pay.data.entity.Order;
import com.melnevan.edu.pay.util.enums.PlatformType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Component;

@Component
public interface OrderRepository extends JpaRepository<Order, Integer> {

    Order findByOutTradeNo(int outTradeNo);

    /**
     * The first order of this user, product and platform, or null when there is none.
     */
    Order findFirstByUserIdAndProductIdAndPlatformType(Long userId, int productId, PlatformType platformType);

    List<Order> findByUserId(Long userId);
}
