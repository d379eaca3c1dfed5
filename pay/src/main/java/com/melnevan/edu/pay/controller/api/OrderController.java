/*
 * Answers order queries using the Sa-Token login state. check reports whether an order exists for
 * a user, product and platform. orderList returns all orders to a caller with the PAY_MANAGE
 * permission, and only the caller's own orders otherwise.
 */
package com.melnevan.edu.pay.controller.api;

import cn.dev33.satoken.annotation.SaCheckLogin;
import cn.dev33.satoken.stp.StpUtil;

import com.melnevan.edu.pay.controller.dto.CheckOrderDTO;
import com.melnevan.edu.pay.service.OrderService;
import com.melnevan.edu.pay.web.annotation.RootAllowed;
import com.melnevan.edu.pay.web.response.ErrorResponse;
import com.melnevan.edu.pay.web.response.Response;
import com.melnevan.edu.pay.web.response.SuccessResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>Desc: Order Controller </p>
 */
@RestController
@RequestMapping("/order")
public class OrderController {
    @Autowired
    private OrderService orderService;

    /**
     * 判断订单是否存在，传入userId、productId和platformType进行判断
     * @param checkOrderDTO 构造的传参类
     * @return 订单存在则返回成功
     */
    @PostMapping("/check")
    public Response checkOrder(@RequestBody CheckOrderDTO checkOrderDTO) {
        // This method declares no login check, and it reports only whether an order exists, never
        // the order itself.
        if (orderService.hasOrder(checkOrderDTO.getUserId(), checkOrderDTO.getProductId(), checkOrderDTO.getPlatformType())) {
            return new SuccessResponse("success");
        } return new ErrorResponse(500, "failed");
    }

    /**
     * 检查登录权限，如果未登录会抛异常
     * @return 返回订单列表
     */
    @GetMapping("/orderList")
    @SaCheckLogin                           // 登录认证：只有登录之后才能进入该方法，否则发异常
    @RootAllowed
    public Response getOrderList() {
        System.out.println(StpUtil.getLoginId());
        // Callers without PAY_MANAGE are limited to the orders of the user id they logged in with.
        if (StpUtil.hasPermission("PAY_MANAGE")) {            // 拥有“PAY_MANAGE”权限则直接返回所有订单
            return new SuccessResponse(orderService.retrieveAll());
        } else {
            // The login id must be a String holding a number, e.g. "42" gives user 42. Any other
            // type fails the cast, and non-digit text fails the parse.
            Long userId = Long.parseLong((String) StpUtil.getLoginId());
            return new SuccessResponse(orderService.getByUserId(userId));
        }
    }
}
