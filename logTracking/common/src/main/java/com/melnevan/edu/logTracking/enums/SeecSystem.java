/*
 * Lists the known systems, each paired with a numeric code that follows declaration order from 0
 * to 9 and a camel-case name string.
 */
package com.melnevan.edu.logTracking.enums;

public enum SeecSystem {
    PAAS(0,"paas"),
    CODER(1, "coder"),
    DEVCLOUD(2, "devcloud"),
    UNIFIED_BUILD(3, "unifiedBuild"),
    UNIFIED_CODE(4, "unifiedCode"),
    PORTAL(5,"portal"),
    HELPER(6, "helper"),
    BOK(7,"bok"),
    EVAL(8,"eval"),
    SMART(9,"smart");



    int num;
    /**
     * Differs from Enum.name(): for UNIFIED_BUILD, name() returns "UNIFIED_BUILD" while getName()
     * returns "unifiedBuild".
     */
    String name;

    SeecSystem(int num, String name) {
        this.num = num;
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

}
