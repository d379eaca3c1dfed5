/*
 * Lombok data holder for a username change: the user id, the new username and a password.
 */
package com.melnevan.edu.gitlab.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class ChangeUserNameDTO {
    private int userId;
    private String username;
    private String password;
}
