/*
 * Hand-written mutable carrier pairing a project id with a visibility string; it defines no equals
 * or hashCode, so instances compare by identity.
 */
package com.melnevan.edu.gitlab.vo;

public class VisibilityVO {

    /**
     * Boxed, so it is null until set.
     */
    private Integer projectId;

    private String visibility;

    public VisibilityVO(Integer projectId, String visibility) {
        this.projectId = projectId;
        this.visibility = visibility;
    }

    public VisibilityVO() {
    }

    public Integer getProjectId() {
        return projectId;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
