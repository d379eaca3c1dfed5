/*
 * Returns every recorded trade in one list. The endpoint carries @RootAllowed and, unlike the
 * order list, does no permission split.
 */
package com.melnevan.edu.pay.controller.api;

import com.melnevan.edu.pay.service.TradeService;
import com.melnevan.edu.pay.web.annotation.RootAllowed;
import com.melnevan.edu.pay.web.response.Response;
import com.melnevan.edu.pay.web.response.SuccessResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>Desc: Trade Controller </p>
 */
@RestController
@RequestMapping("/trade")
public class TradeController {
    @Autowired
    TradeService tradeService;

    @GetMapping("/tradeList")
    @RootAllowed
    public Response getTradeList() {
        // No paging or filtering is applied, so the response grows with the number of trades.
        return new SuccessResponse(tradeService.retrieveAll());
    }
}
