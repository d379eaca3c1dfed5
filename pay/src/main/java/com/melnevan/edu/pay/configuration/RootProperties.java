package com.melnevan.edu.pay.configuration;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>Desc: root 用户配置</p>
 */
@Data
@NoArgsConstructor
@Configuration
@ConfigurationProperties(prefix = "root")
public class RootProperties {
    // 手机号
    private String phone;
    // 密码
    private String password;
    // 名称
    private String name;
}
