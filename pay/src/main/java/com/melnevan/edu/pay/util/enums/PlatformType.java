/*
 * Orders store these by name, so renaming a constant breaks rows already stored.
 */
package com.melnevan.edu.pay.util.enums;

/**
 订单所属的平台，与日志系统的 SeecSystem 相同
 */
public enum PlatformType {
    PAAS,
    CODER,
    DEVCLOUD,
    UNIFIED_BUILD,
    UNIFIED_CODE,
    PORTAL,
    HELPER,
    BOK,
    EVAL,
    SMART
}
