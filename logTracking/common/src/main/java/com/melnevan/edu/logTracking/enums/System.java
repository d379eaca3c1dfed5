/*
 * Enumerates source systems, each pairing a numeric code with a short text label.
 */
package com.melnevan.edu.logTracking.enums;

public enum System {
    PAAS(0, "paas"),
    CODER(1, "coder"),
    DEVCLOUD(2, "devcloud"),
    UNIFIED_BUILD(3, "unifiedBuild"),
    UNIFIED_CODE(4, "unifiedCode"),
    PORTAL(5, "portal"),
    HELPER(6, "helper"),
    BOK(7, "bok"),
    EVAL(8, "eval");

    int num;
    String name;

    System(int num, String name){
        this.num = num;
        this.name = name;
    }
    public int getNum() {return this.num;}
    /**
     * Returns the custom label, such as "unifiedBuild" for UNIFIED_BUILD, not the constant name
     * that name() gives.
     */
    public String getName() {return this.name;}
}
