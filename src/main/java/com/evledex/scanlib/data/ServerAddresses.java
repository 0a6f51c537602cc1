package com.evledex.scanlib.data;

/**
 * 类描述：服务器地址集合
 */
public class ServerAddresses {

    /** 服务器地址 */
    public static final String[] addresses = {

            "scan.example",

            "203.0.113.10:8088",

            "scan-test.example:8088" };

}
