package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's settings.
 */
public class Config {
    public static boolean DEBUG = false;
}
