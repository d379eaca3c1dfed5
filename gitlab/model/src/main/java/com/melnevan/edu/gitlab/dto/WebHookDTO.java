/*
 * Holds a project id, a URL and three event flags in a Lombok value object with builder.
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
public class WebHookDTO {
    private int projectId;
    private String url;
    /**
     * Each flag is false unless set explicitly.
     */
    private boolean doPushEvents;
    private boolean doIssueEvents;
    private boolean doMergeRequestsEvents;
}
