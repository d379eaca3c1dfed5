/*
 * Pairs a group ID and a user ID with a gitlab4j access level, as a Lombok data object with
 * builder.
 */
package com.melnevan.edu.gitlab.dto.member;

import org.gitlab4j.api.models.AccessLevel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GroupMemberDTO {
    private int groupId;
    private int userId;
    private AccessLevel accessLevel;
}
