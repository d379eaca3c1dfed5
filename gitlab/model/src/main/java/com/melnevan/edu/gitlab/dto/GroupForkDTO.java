/*
 * Pairs a group id with a project id in a Lombok-generated mutable value object.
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
public class GroupForkDTO {
    private int groupId;
    private int projectId;
}
