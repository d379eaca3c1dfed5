/*
 * Logs in the single root account set in RootProperties and returns a JWT for it.
 */
package com.melnevan.edu.pay.controller.api;

import com.melnevan.edu.pay.configuration.RootProperties;
import com.melnevan.edu.pay.controller.dto.LoginDTO;
import com.melnevan.edu.pay.util.jwt.JWTUtil;
import com.melnevan.edu.pay.web.response.ErrorResponse;
import com.melnevan.edu.pay.web.response.Response;
import com.melnevan.edu.pay.web.response.SuccessResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>Desc: Auth Controller </p>
 */
@RestController
@RequestMapping("/auth")
public class AuthController {

    private final RootProperties rootProperties;

    private final JWTUtil jwtUtil;

    @Autowired
    public AuthController(RootProperties rootProperties, JWTUtil jwtUtil) {
        this.rootProperties = rootProperties;
        this.jwtUtil = jwtUtil;
    }

    @PostMapping("/login")
    public Response login(@RequestBody LoginDTO loginDTO) {
        String phone = loginDTO.getPhone();
        String password = loginDTO.getPassword();
        // Phone and password must both equal the configured values exactly; any other pair,
        // including the right phone with a wrong password, gets the same error.
        if (phone.equals(rootProperties.getPhone()) && password.equals(rootProperties.getPassword())) {
            // The token is made from the configured root name, not from the phone, and carries the
            // "Bearer " prefix so it is ready for an Authorization header.
            return new SuccessResponse("Bearer " + jwtUtil.createToken(rootProperties.getName()));
        }
        return new ErrorResponse(500, "登录失败");
    }
}
