package com.melnevan.edu.pay.configuration;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p>Desc: 权限相关配置 </p>
 */
@Configuration
@ComponentScan("com.seecoder.satoken")
public class AuthConfig {}
