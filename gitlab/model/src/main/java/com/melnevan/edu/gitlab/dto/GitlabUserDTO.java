/*
 * Lombok data holder with a user's id, email, password and username, plus a builder and both
 * constructors.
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
public class GitlabUserDTO {
    private int userId;
    private String email;
    private String password;
    private String username;
}
