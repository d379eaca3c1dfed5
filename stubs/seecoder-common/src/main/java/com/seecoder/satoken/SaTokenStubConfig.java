// Stand-in for the maker's sign-in setup; not its code.
package com.seecoder.satoken;

import cn.dev33.satoken.interceptor.SaInterceptor;
import cn.dev33.satoken.stp.StpInterface;
import cn.dev33.satoken.stp.StpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Stand-in for the maker's sign-in setup (not its code; a sign-in service is not rebuilt here).
 * Registers Sa-Token's interceptor so that @SaCheckLogin is enforced, gives each signed-in id the
 * permissions it was signed in with, and offers one sign-in call:
 * POST /satoken/login?userId=7&amp;permissions=PAY_MANAGE answers the Sa-Token token, to be sent
 * in the "satoken" header.
 */
@Configuration
@RestController
public class SaTokenStubConfig implements WebMvcConfigurer, StpInterface {

    private static final String PERMISSIONS = "permissions";

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new SaInterceptor()).addPathPatterns("/**");
    }

    @PostMapping("/satoken/login")
    public String login(@RequestParam String userId, @RequestParam(required = false) String[] permissions) {
        StpUtil.login(userId);
        StpUtil.getSession().set(PERMISSIONS, permissions == null ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(permissions)));
        return StpUtil.getTokenValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getPermissionList(Object loginId, String loginType) {
        return (List<String>) StpUtil.getSessionByLoginId(loginId).get(PERMISSIONS, new ArrayList<String>());
    }

    @Override
    public List<String> getRoleList(Object loginId, String loginType) {
        return Collections.emptyList();
    }
}
