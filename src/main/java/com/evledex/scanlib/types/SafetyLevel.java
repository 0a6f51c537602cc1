/*
 * Enum of three safety levels, each with a string code "0", "1" or "2" read through getCode.
 */
package com.evledex.scanlib.types;

/**
 * @Description: 安全级别
 */
public enum SafetyLevel {

    DANGER("0"),

    SECURITY("1"),

    UNKNOWN("2");

    public String getCode() {
        return code;
    }

    String code = "0";

    SafetyLevel(String code){
        this.code = code;
    }
}
