/*
 * Binds the pay.alipay settings to a Spring bean and, once the bean is built, logs a summary of
 * them with both keys masked. AlipayController reads the gateway, app id, keys, format, charset,
 * sign type, notify URL and seller id from this bean for each Alipay client call and notification
 * check.
 */
package com.melnevan.edu.pay.configuration;

import javax.annotation.PostConstruct;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>Desc: 支付宝参数配置</p>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Configuration
@ConfigurationProperties(prefix = "pay.alipay")
public class AlipayProperties {
    private static final Logger log = LoggerFactory.getLogger(AlipayProperties.class);
    // 支付宝网关
    private String gatewayUrl;
    // 应用ID
    private String appid;
    // 商户私钥
    private String appPrivateKey;
    // 支付宝公钥
    private String alipayPublicKey;
    // 签名方式
    private String signType = "RSA2";
    // 格式
    private String formate = "json";
    // 字符集
    private String charset = "UTF-8";
    // 回调地址
    private String notifyUrl;
    // 商家id
    private String sellerId;
    // 查单最大尝试次数
    private static int maxQueryRetry = 5;
    // 查单重试间隔(毫秒)
    private static long queryDuration = 5 * 1000L;
    // 撤单重试次数
    private static int maxCancelRetry = 3;
    // 撤单重试间隔(毫秒)
    private static long cancelDuration = 3 * 1000L;

    @PostConstruct
    public void init() {
        log.info(description());
    }

    /**
     * Builds the multi-line text that init logs. Both keys pass through getKeyDescription, so only
     * their ends appear. The four retry values are the static defaults, since nothing in this
     * class changes them.
     */
    public String description() {
        StringBuilder sb = new StringBuilder("\nConfigs{");
        sb.append("支付宝网关: ").append(gatewayUrl).append("\n");
        sb.append("appid: ").append(appid).append("\n");
        sb.append("商户RSA私钥: ").append(getKeyDescription(appPrivateKey)).append("\n");
        sb.append("支付宝RSA公钥: ").append(getKeyDescription(alipayPublicKey)).append("\n");
        sb.append("签名类型: ").append(signType).append("\n");
        sb.append("商家ID：").append(sellerId).append("\n");
        sb.append("查询重试次数: ").append(maxQueryRetry).append("\n");
        sb.append("查询间隔(毫秒): ").append(queryDuration).append("\n");
        sb.append("撤销尝试次数: ").append(maxCancelRetry).append("\n");
        sb.append("撤销重试间隔(毫秒): ").append(cancelDuration).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Masks a key by keeping its first and last six characters around six asterisks, e.g. a
     * 14-character key ABCDEFGHIJKLMN becomes ABCDEF******IJKLMN.
     */
    private String getKeyDescription(String key) {
        int showLength = 6;
        if (StringUtils.isNotEmpty(key) && key.length() > showLength) {
            return key.substring(0, showLength) +
                    "******" +
                    key.substring(key.length() - showLength);
        }
        // An empty key, or one of six characters or fewer, gives null, so the log shows null
        // instead of any part of the key.
        return null;
    }
}
