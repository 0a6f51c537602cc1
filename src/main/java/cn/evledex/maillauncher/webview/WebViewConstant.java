/*
 * Holds int codes for the screen that opened the web page, with 0 meaning no known source, and the
 * string keys of the bottom menu tabs.
 */
package cn.evledex.maillauncher.webview;

/**
 * 网页壳的常量：网页从哪里打开（h5PageFrom），以及底部菜单的各项
 */
public class WebViewConstant {
    /**
     * Codes 1 to 5 each name one opening screen; 0 stands for none of them.
     */
    public static final int NOT_FROM = 0;
    public static final int FROM_LOGIN_ACTIVITY = 1;
    public static final int FROM_BOTTOMMENU = 2;
    public static final int FROM_ME_FRAGMENT = 3;
    public static final int FROM_SETTING_FRAGMENT = 4;
    public static final int FROM_SCAN_ACTIVITY = 5;

    public static final String MAIL = "mail";
    public static final String CALENDAR = "calendar";
    public static final String LINKMAN = "linkman";
    public static final String ME = "me";
}
