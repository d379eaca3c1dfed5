/*
 * Bundles a project id, a user id and a gitlab4j AccessLevel in a Lombok value object with
 * builder.
 */
package com.melnevan.edu.gitlab.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.gitlab4j.api.models.AccessLevel;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class UpdateMemberDTO {
    private int projectId;
    private int userId;
    /**
     * Stays null unless set explicitly.
     */
    private AccessLevel accessLevel;
}
