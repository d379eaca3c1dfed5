/*
 * Implements order operations over OrderRepository, and writes every change with saveAndFlush so
 * it reaches the database at once. createOrder first asks hasOrder whether the user already holds
 * an order for that product and platform. Only when none exists does it build a new PROCESSING
 * order stamped with the current time. The lookups pass on what the repository finds.
 */
package com.melnevan.edu.pay.service.impl;

import com.melnevan.edu.pay.data.dao.OrderRepository;
import com.melnevan.edu.pay.data.entity.Order;
import com.melnevan.edu.pay.service.OrderService;
import com.melnevan.edu.pay.util.enums.OrderStatus;
import com.melnevan.edu.pay.util.enums.PlatformType;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrderServiceImpl implements OrderService {

    @Autowired
    private OrderRepository orderRepository;

    @Override
    public Order createOrder(Long userId, int productId, PlatformType platformType, double price) {
        // One order per user, product and platform: a duplicate gives null.
        if (hasOrder(userId.intValue(), productId, platformType)) {
            return null;
        }
        Order order = new Order(price, platformType, userId, productId, OrderStatus.PROCESSING, LocalDateTime.now());
        return orderRepository.saveAndFlush(order);
    }

    @Override
    public boolean hasOrder(int userId, int productId, PlatformType platformType) {
        // The repository takes a Long user id, so the int is widened here; since createOrder
        // passes userId.intValue(), the id makes a Long to int to long round trip.
        if (null != orderRepository.findFirstByUserIdAndProductIdAndPlatformType((long) userId, productId, platformType)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Order retrieveOrder(int outTradeNo) {
        // Null when no order carries this out trade number.
        return orderRepository.findByOutTradeNo(outTradeNo);
    }

    @Override
    public Order updateOrder(Order order) {
        return orderRepository.saveAndFlush(order);
    }

    @Override
    public List<Order> retrieveAll() {
        return orderRepository.findAll();
    }

    @Override
    public List<Order> getByUserId(Long userId){
        return orderRepository.findByUserId(userId);
    }
}
