/*
 * Three visibility choices as a plain enum, separate from gitlab4j's Visibility type.
 */
package com.melnevan.edu.gitlab.dto.project;

public enum VisibilityForm {
    PUBLIC, PRIVATE, INTERNAL
}
