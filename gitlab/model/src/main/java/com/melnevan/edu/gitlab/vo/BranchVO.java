/*
 * Describes a branch for output: its name, its commit, merge and protection flags, and developer
 * push and merge permissions.
 */
package com.melnevan.edu.gitlab.vo;

import com.melnevan.edu.gitlab.vo.commit.CommitVO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Data
@NoArgsConstructor
@Builder
public class BranchVO {
    private CommitVO commit;
    /**
     * Boolean wrappers let each flag be null when unset.
     */
    private Boolean developersCanMerge;
    private Boolean developersCanPush;
    private Boolean merged;
    private String name;
    private Boolean isProtected;
}
