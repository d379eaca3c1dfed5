/*
 * Declares order operations: guarded creation, an existence test by user, product and platform,
 * lookup by out trade number, saving, and listing.
 */
package com.melnevan.edu.pay.service;

import com.melnevan.edu.pay.data.entity.Order;
import com.melnevan.edu.pay.util.enums.PlatformType;

import java.util.List;

public interface OrderService {
    Order createOrder(Long userId, int productId, PlatformType platformType, double price);

    boolean hasOrder(int userId, int productId, PlatformType platformType);

    Order retrieveOrder(int outTradeNo);

    Order updateOrder(Order order);

    List<Order> retrieveAll();

    List<Order> getByUserId(Long userId);
}
