/*
 * Runs the pay service end to end through MockMvc on an in-memory H2 database, with the test
 * itself playing Alipay: a generated RSA key pair signs the notify, return and gateway replies,
 * and its public half replaces the configured Alipay key before each test. Helpers build signed
 * requests, create orders for fresh user ids, fetch a root JWT and sign in through the Sa-Token
 * login endpoint. The tests cover paying, duplicate orders, notify and return handling, refunds
 * through a local HTTP gateway, root login, order checks and the token rules on the order and
 * trade lists. The tests share one context and database, so each test makes its own orders.
 */
package com.melnevan.edu.pay;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alipay.api.internal.util.AlipaySignature;
import com.auth0.jwt.JWT;
import com.melnevan.edu.pay.configuration.AlipayProperties;
import com.melnevan.edu.pay.data.entity.Order;
import com.melnevan.edu.pay.service.OrderService;
import com.melnevan.edu.pay.service.TradeService;
import com.melnevan.edu.pay.util.enums.OrderStatus;
import com.melnevan.edu.pay.util.enums.PlatformType;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A named in-memory H2 database lives as long as the shared context, so rows written by one test
 * are still there for the next.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:pay")
@AutoConfigureMockMvc
class PayApplicationTest {

    /**
     * Each order() takes the next id (1001, 1002, …), which keeps per-user counts exact and stays
     * clear of the fixed ids 7 and 1 used elsewhere.
     */
    private static final AtomicInteger USERS = new AtomicInteger(1000);

    /** Plays Alipay: signs notifies and the replies of the test gateways. */
    private static KeyPair alipayKey;

    @Autowired
    MockMvc mvc;

    @Autowired
    AlipayProperties alipayProperties;

    @Autowired
    OrderService orderService;

    @Autowired
    TradeService tradeService;

    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        alipayKey = generator.generateKeyPair();
    }

    /**
     * Runs before every test because the properties bean is shared. The public key goes in as
     * Base64 of its X.509 encoding, the form the SDK reads.
     */
    @BeforeEach
    void trustTheTestKey() {
        alipayProperties.setAlipayPublicKey(Base64.getEncoder().encodeToString(alipayKey.getPublic().getEncoded()));
    }

    /**
     * The private key is given as Base64 of its PKCS#8 encoding, and rsa256Sign signs with
     * SHA256withRSA, which matches sign_type RSA2.
     */
    private static String sign(String content) throws Exception {
        return AlipaySignature.rsa256Sign(content,
                Base64.getEncoder().encodeToString(alipayKey.getPrivate().getEncoded()), "UTF-8");
    }

    private Order order() {
        // Product 1 on CODER at 9.9; the notify tests therefore send total_amount "9.9" to match.
        return orderService.createOrder((long) USERS.incrementAndGet(), 1, PlatformType.CODER, 9.9);
    }

    /** A request carrying Alipay's parameters, signed as Alipay signs them. */
    private static MockHttpServletRequestBuilder signed(String path, String... keyValues) throws Exception {
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // sign_type is set before signing, but getSignCheckContentV1 leaves sign and sign_type
        // out, so for out_trade_no=1 and trade_no=T1 the signed text is
        // out_trade_no=1&trade_no=T1.
        params.put("sign_type", "RSA2");
        params.put("sign", sign(AlipaySignature.getSignCheckContentV1(params)));
        MockHttpServletRequestBuilder request = post(path);
        // The builder is returned unsent, so a later param call adds a second value after signing;
        // tests use that to spoil the signature.
        params.forEach((key, value) -> request.param(key, value));
        return request;
    }

    private MockHttpServletRequestBuilder notify(Order order, String status, String amount, String seller) throws Exception {
        // trade_no is "T" plus the order number, so order 5 gets T5, which is later read back from
        // the stored trade.
        return signed("/alipay/notify", "trade_status", status, "out_trade_no", order.getOutTradeNo().toString(),
                "trade_no", "T" + order.getOutTradeNo(), "total_amount", amount, "seller_id", seller);
    }

    private String rootToken() throws Exception {
        String reply = mvc.perform(post("/auth/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"phone\":\"13800000000\",\"password\":\"root-password\"}")).andReturn().getResponse().getContentAsString();
        // The greedy leading .* keeps the last quoted string that starts with "Bearer "; if
        // nothing matches, the whole reply comes back unchanged.
        return reply.replaceAll(".*\"(Bearer [^\"]+)\".*", "$1");
    }

    private String signIn(String userId, String... permissions) throws Exception {
        // Each permission is sent as its own permissions parameter, which the login endpoint
        // receives as an array.
        MockHttpServletRequestBuilder request = post("/satoken/login").param("userId", userId);
        for (String permission : permissions) {
            request.param("permissions", permission);
        }
        // The reply body is the Sa-Token token itself, to be sent in the satoken header.
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    @Test
    void payCreatesAnOrderWithTheSignedPageAndRefusesADuplicate() throws Exception {
        // User 7 is fixed so that the second identical request can be refused as a duplicate.
        String body = "{\"userId\":7,\"productId\":3,\"platformType\":\"EVAL\",\"price\":12.5,\"subject\":\"course\",\"returnUrl\":\"http://localhost/back\"}";
        mvc.perform(post("/alipay/pay").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.error").value(0))
                .andExpect(jsonPath("$.data", startsWith(alipayProperties.getGatewayUrl() + "?")))
                .andExpect(jsonPath("$.data", containsString("method=alipay.trade.page.pay")))
                .andExpect(jsonPath("$.data", containsString("sign=")));
        Order order = orderService.getByUserId(7L).get(0);
        assertEquals(OrderStatus.PROCESSING, order.getStatus());
        // The price travels URL-encoded inside the JSON biz_content: %22 is a quote and %3A a
        // colon, so this looks for "total_amount":"12.5".
        assertTrue(order.getPayHtml().contains("total_amount%22%3A%2212.5%22"));
        mvc.perform(post("/alipay/pay").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.error").value(500))
                .andExpect(jsonPath("$.message").value("存在重复订单，订单创建失败"));
        // The refused request left no second row for user 7.
        assertEquals(1, orderService.getByUserId(7L).size());
    }

    @Test
    void notifySettlesTheOrder() throws Exception {
        String seller = alipayProperties.getSellerId();
        Order paid = order();
        // TRADE_SUCCESS with the order's amount and the configured seller answers "success" and
        // moves the order to SUCCESS.
        mvc.perform(notify(paid, "TRADE_SUCCESS", "9.9", seller)).andExpect(content().string("success"));
        assertEquals(OrderStatus.SUCCESS, orderService.retrieveOrder(paid.getOutTradeNo()).getStatus());
        // A TRADE_FINISHED notify for an order that is already paid still answers "success"; after
        // it, the trade row holds T plus the order number.
        mvc.perform(notify(paid, "TRADE_FINISHED", "9.9", seller)).andExpect(content().string("success"));
        assertEquals("T" + paid.getOutTradeNo(), tradeService.retrieveTrade(paid.getOutTradeNo()).getTradeNo());

        Order closed = order();
        // TRADE_CLOSED answers "fail" yet still marks the order FAILED.
        mvc.perform(notify(closed, "TRADE_CLOSED", "9.9", seller)).andExpect(content().string("fail"));
        assertEquals(OrderStatus.FAILED, orderService.retrieveOrder(closed.getOutTradeNo()).getStatus());

        // An order that was never saved, so 999999 matches no row; the reply is "failed", which
        // differs from "fail".
        Order unknown = new Order();
        unknown.setOutTradeNo(999999);
        mvc.perform(notify(unknown, "TRADE_SUCCESS", "9.9", seller)).andExpect(content().string("failed"));
    }

    @Test
    void notifyRecordsNoTradeOnABadSignOrAMismatch() throws Exception {
        Order order = order();
        // The extra total_amount added after signing makes the server see "9.9,0.01", so the
        // signature check fails and the status stays PROCESSING.
        mvc.perform(notify(order, "TRADE_SUCCESS", "9.9", alipayProperties.getSellerId()).param("total_amount", "0.01"))
                .andExpect(content().string("fail"));
        assertEquals(OrderStatus.PROCESSING, orderService.retrieveOrder(order.getOutTradeNo()).getStatus());

        // Validly signed notifies with a wrong amount, a wrong seller or a status that is not a
        // payment are each refused.
        mvc.perform(notify(order, "TRADE_SUCCESS", "0.01", alipayProperties.getSellerId())).andExpect(content().string("fail"));
        mvc.perform(notify(order, "TRADE_SUCCESS", "9.9", "2088999999999999")).andExpect(content().string("fail"));
        mvc.perform(notify(order, "WAIT_BUYER_PAY", "9.9", alipayProperties.getSellerId())).andExpect(content().string("fail"));
        // None of the refused notifies left a trade or changed the order.
        assertNull(tradeService.retrieveTrade(order.getOutTradeNo()));
        assertEquals(OrderStatus.PROCESSING, orderService.retrieveOrder(order.getOutTradeNo()).getStatus());
    }

    @Test
    void returnChecksTheSign() throws Exception {
        // The return page only checks the signature; order 1 need not exist.
        mvc.perform(signed("/alipay/return", "out_trade_no", "1", "trade_no", "T1")).andExpect(content().string("PaySuccess"));
        mvc.perform(signed("/alipay/return", "out_trade_no", "1", "trade_no", "T1").param("out_trade_no", "2"))
                .andExpect(content().string("PayFail"));
        mvc.perform(post("/alipay/return").param("out_trade_no", "1")).andExpect(content().string("PayFail"));
    }

    @Test
    void refundAsksTheGateway() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the gateway URL is
        // built.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A one-element array lets the handler lambda, which can only capture effectively final
        // variables, see the reply change between refund calls.
        String[] reply = new String[1];
        gateway.createContext("/gateway.do", exchange -> {
            try {
                // Wraps the reply as alipay_trade_refund_response and signs exactly the inner JSON
                // text, the form the SDK checks.
                byte[] body = ("{\"alipay_trade_refund_response\":" + reply[0] + ",\"sign\":\"" + sign(reply[0]) + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        gateway.start();
        String gatewayUrl = alipayProperties.getGatewayUrl();
        // Sends the service's gateway calls to the local server; the finally block restores the
        // URL because later tests share the properties bean.
        alipayProperties.setGatewayUrl("http://localhost:" + gateway.getAddress().getPort() + "/gateway.do");
        try {
            Order order = order();
            // Paying first means each refund attempt starts from a SUCCESS order.
            mvc.perform(notify(order, "TRADE_SUCCESS", "9.9", alipayProperties.getSellerId()));

            // Code 40004 is a business failure, so the refund is refused and the order stays
            // SUCCESS.
            reply[0] = "{\"code\":\"40004\",\"msg\":\"Business Failed\",\"sub_code\":\"ACQ.TRADE_NOT_EXIST\"}";
            mvc.perform(post("/alipay/refund/" + order.getOutTradeNo())).andExpect(jsonPath("$.message").value("退款失败"));
            assertEquals(OrderStatus.SUCCESS, orderService.retrieveOrder(order.getOutTradeNo()).getStatus());

            // Code 10000 is success, so the reply has error 0 and the order becomes REFUND.
            reply[0] = "{\"code\":\"10000\",\"msg\":\"Success\",\"fund_change\":\"Y\",\"refund_fee\":\"9.9\"}";
            mvc.perform(post("/alipay/refund/" + order.getOutTradeNo())).andExpect(jsonPath("$.error").value(0));
            assertEquals(OrderStatus.REFUND, orderService.retrieveOrder(order.getOutTradeNo()).getStatus());
            // A later TRADE_CLOSED notify leaves REFUND in place, whereas for an unpaid order it
            // set FAILED.
            mvc.perform(notify(order, "TRADE_CLOSED", "9.9", alipayProperties.getSellerId()));
            assertEquals(OrderStatus.REFUND, orderService.retrieveOrder(order.getOutTradeNo()).getStatus());
        } finally {
            alipayProperties.setGatewayUrl(gatewayUrl);
            gateway.stop(0);
        }
    }

    @Test
    void rootLogin() throws Exception {
        String token = rootToken();
        // A JWT starts with "ey" because its header is Base64url-encoded JSON that begins with a
        // brace.
        assertTrue(token.startsWith("Bearer ey"));
        // decode reads the claims without checking the signature; only the expiry is tested here.
        assertTrue(JWT.decode(token.substring("Bearer ".length())).getExpiresAt().after(new Date()));
        mvc.perform(post("/auth/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"phone\":\"13800000000\",\"password\":\"wrong\"}"))
                .andExpect(jsonPath("$.error").value(500)).andExpect(jsonPath("$.message").value("登录失败"));
    }

    @Test
    void checkOrder() throws Exception {
        Order order = order();
        String check = "{\"userId\":" + order.getUserId() + ",\"productId\":1,\"platformType\":\"CODER\"}";
        mvc.perform(post("/order/check").contentType(MediaType.APPLICATION_JSON).content(check))
                .andExpect(jsonPath("$.data").value("success"));
        // An Order with no outTradeNo and a null createTime, for the same user, product and
        // platform, goes through updateOrder; the check must still answer success.
        orderService.updateOrder(new Order(9.9, PlatformType.CODER, order.getUserId(), 1, OrderStatus.PROCESSING, null));
        mvc.perform(post("/order/check").contentType(MediaType.APPLICATION_JSON).content(check))
                .andExpect(jsonPath("$.data").value("success"));
        // The same user and product on BOK has no order, so the check fails.
        mvc.perform(post("/order/check").contentType(MediaType.APPLICATION_JSON).content(check.replace("CODER", "BOK")))
                .andExpect(jsonPath("$.error").value(500)).andExpect(jsonPath("$.message").value("failed"));
    }

    @Test
    void orderListNeedsSignInAndRoot() throws Exception {
        Order order = order();
        String root = rootToken();
        // The root token alone is refused with 403 because the Sa-Token interceptor also wants a
        // signed-in user.
        mvc.perform(get("/order/orderList").header("Authorization", root)).andExpect(status().isForbidden());

        String user = signIn(order.getUserId().toString());
        // The user signed in by the order's id sees exactly that one order, which holds because
        // the id is fresh.
        mvc.perform(get("/order/orderList").header("Authorization", root).header("satoken", user))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].outTradeNo").value(order.getOutTradeNo()));
        // A Sa-Token sign-in without the root token gives a server error.
        mvc.perform(get("/order/orderList").header("satoken", user)).andExpect(status().is5xxServerError());

        // Adds an order for another user so that the manager's list holds more than one user's
        // orders.
        order();
        // A user signed in with PAY_MANAGE sees every order, measured against retrieveAll.
        String manager = signIn("1", "PAY_MANAGE");
        mvc.perform(get("/order/orderList").header("Authorization", root).header("satoken", manager))
                .andExpect(jsonPath("$.data", hasSize(orderService.retrieveAll().size())));
    }

    @Test
    void tradeListNeedsRootToken() throws Exception {
        Order order = order();
        // The trade is written directly, without a notify.
        tradeService.createTrade(order.getOutTradeNo(), "T-list");
        mvc.perform(get("/trade/tradeList").header("Authorization", rootToken()))
                .andExpect(jsonPath("$.data[?(@.tradeNo == 'T-list')]").exists());
        // Three refused headers: none at all, a prefixed token that fails verification, and a
        // valid token without "Bearer ".
        for (String bad : new String[]{null, "Bearer bad", rootToken().substring("Bearer ".length())}) {
            MockHttpServletRequestBuilder request = get("/trade/tradeList");
            if (bad != null) {
                request.header("Authorization", bad);
            }
            mvc.perform(request).andExpect(status().is5xxServerError()).andExpect(jsonPath("$.msg").value("需要root权限"));
        }
    }
}
