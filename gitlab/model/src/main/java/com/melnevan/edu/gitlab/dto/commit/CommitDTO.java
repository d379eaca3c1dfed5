/*
 * Holds a commit request: target branch, message, author email and username, and the file actions
 * to apply, with Lombok accessors, builder and constructors.
 */
package com.melnevan.edu.gitlab.dto.commit;

import java.util.List;

import org.gitlab4j.api.models.CommitAction;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CommitDTO {
    /**
     * 分支名
     */
    private String branch;

    /**
     * 信息
     */
    private String commitMessage;

    private String email;

    private String username;

    /**
     * Each gitlab4j CommitAction describes one file change.
     */
    private List<CommitAction> actions;
}
