/*
 * Lombok holder for a project as the client returns it; visibility is a lowercase word such as
 * private, and forkedFromId is an Integer, so it can hold null.
 */
package com.melnevan.edu.gitlab.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class ProjectVO {
    private int id;
    private String name;
    private String visibility;
    private boolean archived;
    private Integer forkedFromId;
}
