/*
 * Handles the Alipay payment flow. pay creates an order and asks Alipay for a page payment, and
 * notify receives Alipay's signed result and records a trade. return answers the browser when it
 * comes back, and refund sends a full refund for an order. Orders move through OrderStatus: pay
 * sets FAILED when Alipay rejects the request, notify sets SUCCESS or moves PROCESSING to FAILED,
 * and refund sets REFUND. refund sends the Alipay trade number that notify stored, so it needs the
 * trade a successful notification created. Each Alipay call builds a fresh client from
 * AlipayProperties.
 */
package com.melnevan.edu.pay.controller.api;

import com.alibaba.fastjson.JSON;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayTradePagePayModel;
import com.alipay.api.domain.AlipayTradeRefundModel;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.response.AlipayTradePagePayResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.melnevan.edu.pay.configuration.AlipayProperties;
import com.melnevan.edu.pay.controller.dto.PayModelDTO;
import com.melnevan.edu.pay.data.entity.Order;
import com.melnevan.edu.pay.data.entity.Trade;
import com.melnevan.edu.pay.service.AlipayService;
import com.melnevan.edu.pay.service.OrderService;
import com.melnevan.edu.pay.service.TradeService;
import com.melnevan.edu.pay.util.enums.OrderStatus;
import com.melnevan.edu.pay.web.response.ErrorResponse;
import com.melnevan.edu.pay.web.response.Response;
import com.melnevan.edu.pay.web.response.SuccessResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>Desc: Alipay支付接口实现 </p>
 */
@RestController
@RequestMapping("/alipay")
public class AlipayController {
    private final static Logger log = LoggerFactory.getLogger(AlipayController.class);

    private final AlipayProperties alipayProperties;
    private final AlipayService alipayService;
    private final OrderService orderService;
    private final TradeService tradeService;

    @Autowired
    public AlipayController(AlipayProperties alipayProperties, AlipayService alipayService, OrderService orderService, TradeService tradeService) {
        this.alipayProperties = alipayProperties;
        this.alipayService = alipayService;
        this.orderService = orderService;
        this.tradeService = tradeService;
    }

    /**
     * 1. 创建订单
     * 2. 设置支付宝参数
     * 3. 发起并调起支付调用
     * @param payModelDTO：用前端请求payModel数据构造的类
     * @return 支付宝请求后返回的页面数据
     */
    @PostMapping("/pay")
    public Response pay(@RequestBody PayModelDTO payModelDTO) throws AlipayApiException, IOException {
        // When createOrder returns null, the caller is told there is a duplicate order and nothing
        // is sent to Alipay.
        Order order = orderService.createOrder(payModelDTO.getUserId(), payModelDTO.getProductId(), payModelDTO.getPlatformType(), payModelDTO.getPrice());
        if(order == null){
            return new ErrorResponse(500, "存在重复订单，订单创建失败");
        }
        // The amount charged is the stored order price as a string, e.g. 29.9 becomes "29.9". The
        // description text is built from the price in the request instead.
        String productCode = "FAST_INSTANT_TRADE_PAY";
        // 设置请求参数
        AlipayTradePagePayModel model = new AlipayTradePagePayModel();
        // 商户订单号，商户网站订单系统中唯一订单号，必填
        model.setOutTradeNo(order.getOutTradeNo().toString());
        // 订单名称，必填
        model.setSubject(payModelDTO.getSubject());
        // 付款金额，必填
        model.setTotalAmount(String.valueOf(order.getPrice()));
        // 商品描述，可空
        model.setBody(payModelDTO.getSubject() + ", 共" + payModelDTO.getPrice() + "元");
        // 销售产品码，固定值
        model.setProductCode(productCode);
        AlipayTradePagePayRequest pagePayRequest = new AlipayTradePagePayRequest();
        // The return URL comes from the caller, while the notify URL is fixed in configuration and
        // is where Alipay posts the result that notify handles.
        pagePayRequest.setReturnUrl(payModelDTO.getReturnUrl());
        pagePayRequest.setNotifyUrl(alipayProperties.getNotifyUrl());
        pagePayRequest.setBizModel(model);

        // The client is built per request from the configured gateway, app id, private key,
        // format, charset, public key and sign type. The SDK signs requests with the private key
        // and checks replies with the public key.
        AlipayClient alipayClient = new DefaultAlipayClient(
                alipayProperties.getGatewayUrl(),
                alipayProperties.getAppid(),
                alipayProperties.getAppPrivateKey(),
                alipayProperties.getFormate(),
                alipayProperties.getCharset(),
                alipayProperties.getAlipayPublicKey(),
                alipayProperties.getSignType()
        );
        AlipayTradePagePayResponse alipayTradePagePayResponse = alipayClient.pageExecute(pagePayRequest, "GET");
        System.out.println(JSON.toJSONString(pagePayRequest));
        // Even on success the order is not marked paid here; only notify sets SUCCESS. The page
        // data is stored on the order as payHtml before it is returned.
        if(alipayTradePagePayResponse.isSuccess()){
            System.out.println(alipayTradePagePayResponse.getTradeNo());
            order.setPayHtml(alipayTradePagePayResponse.getBody());
            orderService.updateOrder(order);
            System.out.println(alipayTradePagePayResponse.getBody());// 这里返回的是html数据，包含了一个表单，需要将里面的内容放入网页内执行
            return new SuccessResponse(alipayTradePagePayResponse.getBody());// 将返回的数据封装
        }
        // A rejected request keeps the created order on record with FAILED status.
        order.setStatus(OrderStatus.FAILED);
        orderService.updateOrder(order);
        return new ErrorResponse(500, "调用支付失败");
    }

    /**
     * 支付宝异步通知，用来通知交易结果
     * @param request 支付宝回调的参数，详情查看支付宝文档
     * @return 处理结果：交易成功为 "success"，订单不存在为 "failed"，其余为 "fail"
     * 1. 验签
     * 2. 处理交易结果：生成交易信息
     */
    @RequestMapping("/notify")
    public String notify(HttpServletRequest request) throws AlipayApiException, UnsupportedEncodingException {
        System.out.println("notify开始");
        // 记录支付宝请求参数
        Map<String, String[]> parameterMap = request.getParameterMap();
        // Every parameter is logged with only its first value, and this happens before
        // verification, so rejected notices are recorded too.
        StringBuilder notifyBuild = new StringBuilder("/****************************** alipay notify ******************************/\n");
        parameterMap.forEach((key, value) -> notifyBuild.append(key).append("=").append(value[0]).append("\n"));
        log.info(notifyBuild.toString());
        // 验签
        boolean verifyResult = alipayService.verifySign(request);
        // Only a verified notice changes anything; an unverified one gets "fail" from the final
        // return.
        if(verifyResult) {
            // 先处理交易信息
            //获取支付宝的通知返回参数，可参考技术文档中页面跳转同步通知参数列表(以下仅供参考)
            String tradeStatus = request.getParameter("trade_status");
            // Each value is turned back into ISO-8859-1 bytes and decoded as UTF-8. This restores
            // UTF-8 text that the servlet container read as Latin-1, and plain ASCII values come
            // out unchanged.
            tradeStatus = new String(tradeStatus.getBytes("ISO-8859-1"), "UTF-8");
            String out_trade_no = request.getParameter("out_trade_no");
            out_trade_no = new String(out_trade_no.getBytes("ISO-8859-1"), "UTF-8");
            String trade_no = request.getParameter("trade_no");
            trade_no = new String(trade_no.getBytes("ISO-8859-1"), "UTF-8");
            String total_amount = request.getParameter("total_amount");
            total_amount = new String(total_amount.getBytes("ISO-8859-1"), "UTF-8");
            String seller_id = request.getParameter("seller_id");
            seller_id = new String(seller_id.getBytes("ISO-8859-1"), "UTF-8");
            // 判断订单金额和商家是否相同
            Order order = orderService.retrieveOrder(Integer.parseInt(out_trade_no));
            // The paid amount is parsed as a double before it is compared with the stored price,
            // so "29.90" matches a price of 29.9.
            if (order == null) {
                return "failed";                            // The order does not exist
            } else if (order.getPrice() != Double.parseDouble(total_amount) || !alipayProperties.getSellerId().equals(seller_id)) {
                // 金额或商家不符，不生成交易信息，订单不变
                return "fail";
            }
            // 交易成功
            if (tradeStatus.equals("TRADE_SUCCESS") || tradeStatus.equals("TRADE_FINISHED")) {
                // TRADE_SUCCESS and TRADE_FINISHED are both treated as paid.
                System.out.println("notify trade success called");
                System.out.println(request.getParameter("gmt_payment"));
                // 生成交易信息（同一订单的再次通知不再生成），将订单置为成功
                if (order.getStatus() != OrderStatus.SUCCESS) {
                    tradeService.createTrade(Integer.parseInt(out_trade_no), trade_no);
                }
                // SUCCESS is saved even on a repeated notice, so a repeat leaves the same state
                // and is still answered "success".
                order.setStatus(OrderStatus.SUCCESS);
                orderService.updateOrder(order);
                // Only this branch answers "success"; every other path, including a handled
                // TRADE_CLOSED, falls through to "fail".
                return "success";
            } else if (tradeStatus.equals("TRADE_CLOSED") && order.getStatus() == OrderStatus.PROCESSING) {
                // 未付款的交易关闭：将订单置为失败（已退款的订单不变）
                order.setStatus(OrderStatus.FAILED);
                orderService.updateOrder(order);
            }
        }
        return "fail";
    }

    /**
     * 当支付结束后，页面跳回商家应用。
     * @param request 支付宝返回的信息
     * @return 跳转支付结果页面
     */
    @RequestMapping("/return")
    public String returnUrl(HttpServletRequest request) throws UnsupportedEncodingException{
        // 验签
        boolean verifyResult = alipayService.verifySign(request);
        // Only the signature decides the answer, and the order is not read or changed here.
        // Because the class is a RestController, the returned word is the response body itself.
        if(verifyResult){
            // 后台可通过此获取订单信息
            String out_trade_no = request.getParameter("out_trade_no");
            out_trade_no = new String(out_trade_no.getBytes("ISO-8859-1"), "UTF-8");
            String trade_no = request.getParameter("trade_no");
            trade_no = new String(trade_no.getBytes("ISO-8859-1"), "UTF-8");
            System.out.println("returnUrl called");
            return "PaySuccess";
        }else {
            return "PayFail";
        }
    }

    /**
     * 退款接口：退款请求成功后，订单会置为退款状态。
     * @param outTradeNo（订单标号） 近期请求的Trade
     * @return 返回退款的信息
     */
    @PostMapping("/refund/{outTradeNo}")
    public Response refund(@PathVariable Integer outTradeNo) throws AlipayApiException {
        // The order and the trade are looked up by the same order number; the trade holds the
        // Alipay trade number that notify saved.
        AlipayTradeRefundRequest alipayRequest = new AlipayTradeRefundRequest();
        Order order = orderService.retrieveOrder(outTradeNo);
        Trade trade = tradeService.retrieveTrade(outTradeNo);
        // 设置参数
        AlipayTradeRefundModel model = new AlipayTradeRefundModel();
        // 订单号
        model.setOutTradeNo(outTradeNo.toString());
        // 支付宝内的Id
        model.setTradeNo(String.valueOf(trade.getTradeNo()));
        // 退款金额
        model.setRefundAmount(String.valueOf(order.getPrice()));
        // 退款原因
        model.setRefundReason("无理由退款");

        // The full stored order price is refunded in one request, so this endpoint cannot make a
        // partial refund.
        alipayRequest.setBizModel(model);
        // 请求
        AlipayClient alipayClient = new DefaultAlipayClient(
                alipayProperties.getGatewayUrl(),
                alipayProperties.getAppid(),
                alipayProperties.getAppPrivateKey(),
                alipayProperties.getFormate(),
                alipayProperties.getCharset(),
                alipayProperties.getAlipayPublicKey(),
                alipayProperties.getSignType()
        );
        AlipayTradeRefundResponse alipayResponse = alipayClient.execute(alipayRequest);
        // Once an order is REFUND, a later TRADE_CLOSED notice leaves it as it is, because notify
        // only moves PROCESSING orders to FAILED.
        if (alipayResponse.isSuccess()) {// success
            // 将订单状态置为退款成功
            order.setStatus(OrderStatus.REFUND);
            orderService.updateOrder(order);
            return new SuccessResponse(alipayResponse.getBody());
        } return new ErrorResponse(500, "退款失败");
    }
}
