/*
 * JSON body of POST /auth/login: the phone and password to sign in with.
 */
package com.melnevan.edu.pay.controller.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginDTO {
    private String phone;
    private String password;
}
