/*
 * Lombok-generated value holder pairing an int group id with a namespace id.
 */
package com.melnevan.edu.gitlab.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GitlabGroup {
    private int groupId;
    private int namespaceId;
}
