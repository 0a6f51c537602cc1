package cn.evledex.automail.utils;

public class UrlConstants {
    /** The SDK's server: every request is a GET of this url with its func and parameters. */
    public static String BASE_URL = "https://automail.example/mailsdk/service";
}
