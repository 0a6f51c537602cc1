/*
 * Bridges calls from page JavaScript to a NewWindowFace. Each @JavascriptInterface method posts a
 * Runnable to a main-looper Handler, and that Runnable calls the matching face method with the
 * same argument. WebView runs bridge calls on a thread of its own, so the hop lets the face work
 * with views. The JavaScript call returns at once, nothing goes back to the page, and the face
 * methods run later in the order they were posted.
 */
package cn.evledex.maillauncher.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 网页可调用的接口（window.newWindowInterface）：网页线程的调用转到主线程，交给网页壳处理
 */
public class JavaWebFace {

    /**
     * Implemented by the hosting screen. When called through this bridge, every method runs on the
     * main thread.
     */
    public interface NewWindowFace {
        /** 新窗口打开 {"url":"..."} */
        void newWindow(String message);

        void redirect();

        void cleanWebView();

        void openSlideMenu();

        /** 打开网页，关闭侧边栏 */
        void gotoNewPage(String url);

        void backToAbout();

        /** 分享邮件 {"mailUrl":"...","mailTitle":"..."} */
        void share(String shareMessage);
    }

    private final NewWindowFace face;
    /**
     * Bound to the main looper whatever thread builds this object, so every post lands on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JavaWebFace(NewWindowFace face) {
        this.face = face;
    }

    /**
     * On API 17 and later, only methods carrying this annotation are visible to the page.
     */
    @JavascriptInterface
    public void newWindow(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The message string is passed through as received; any parsing is done by the
                // face.
                face.newWindow(message);
            }
        });
    }

    @JavascriptInterface
    public void redirect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                face.redirect();
            }
        });
    }

    @JavascriptInterface
    public void cleanWebView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                face.cleanWebView();
            }
        });
    }

    @JavascriptInterface
    public void openSlideMenu() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                face.openSlideMenu();
            }
        });
    }

    @JavascriptInterface
    public void gotoNewPage(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                face.gotoNewPage(url);
            }
        });
    }

    @JavascriptInterface
    public void backToAbout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                face.backToAbout();
            }
        });
    }

    @JavascriptInterface
    public void share(final String shareMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                face.share(shareMessage);
            }
        });
    }
}
