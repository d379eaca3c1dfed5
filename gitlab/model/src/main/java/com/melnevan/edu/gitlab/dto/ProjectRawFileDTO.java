/*
 * Holds a commit-or-branch name and a path in a Lombok-generated mutable value object.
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
public class ProjectRawFileDTO {
    private String commitOrBranchName;
    private String path;
}
