/*
 * Holds a project name, its gitlab4j visibility and a user ID, as a Lombok data object with
 * builder.
 */
package com.melnevan.edu.gitlab.dto.project;

import org.gitlab4j.api.models.Visibility;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ProjectDTO {
    private String projectName;
    private Visibility visibility;
    private int userId;
}
