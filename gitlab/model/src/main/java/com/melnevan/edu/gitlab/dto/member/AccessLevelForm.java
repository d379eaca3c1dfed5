package com.melnevan.edu.gitlab.dto.member;

/**
 * Member roles; value is the number that gitlab4j's AccessLevel.forValue understands.
 */
public enum AccessLevelForm {
    GUEST(10), REPORTER(20), DEVELOPER(30), MAINTAINER(40), OWNER(50);

    public final int value;

    AccessLevelForm(int value) {
        this.value = value;
    }
}
