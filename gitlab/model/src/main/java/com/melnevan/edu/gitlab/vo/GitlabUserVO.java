/*
 * Lombok holder for a user as the client returns it: id, username and email.
 */
package com.melnevan.edu.gitlab.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class GitlabUserVO {
    private int id;
    private String username;
    private String email;
}
