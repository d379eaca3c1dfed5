/*
 * Adds RootAllowedInterceptor to Spring MVC with no path patterns, so it runs before every mapped
 * handler; the interceptor itself decides which methods need a root token.
 */
package com.melnevan.edu.pay.configuration;

import com.melnevan.edu.pay.web.interceptor.RootAllowedInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * <p>Desc: 拦截器配置 </p>
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Autowired
    private RootAllowedInterceptor rootAllowedInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(rootAllowedInterceptor);
    }
}
