/*
 * Copies the three counts from a gitlab4j CommitStats into a Lombok data object.
 */
package com.melnevan.edu.gitlab.vo.commit;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.gitlab4j.api.models.CommitStats;

@Data
@AllArgsConstructor
public class CommitStatsVO {

    /**
     * Throws NullPointerException if commitStats is null.
     */
    public CommitStatsVO(CommitStats commitStats) {
        this.additions = commitStats.getAdditions();
        this.deletions = commitStats.getDeletions();
        this.total = commitStats.getTotal();
    }

    private Integer additions;

    private Integer deletions;

    private Integer total;

}
