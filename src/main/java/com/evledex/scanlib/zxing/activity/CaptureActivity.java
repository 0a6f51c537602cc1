/*
 * Runs the scan screen. The camera opens only when the camera permission is granted and the
 * preview surface exists, from onResume or surfaceCreated, whichever comes second, and it closes
 * in onPause. Frames arrive one at a time through setOneShotPreviewCallback, so scanning continues
 * only while each handled frame re-arms it. A decoded result goes to the host listener first. A
 * result it does not intercept that points at the scan server opens in the embedded WebView with
 * login parameters added, and the page calls back through the JsBridge methods to leave or rescan.
 */
package com.evledex.scanlib.zxing.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evledex.scanlib.R;
import com.evledex.scanlib.base.activity.BaseActivity;
import com.evledex.scanlib.callback.LoginParamProvider;
import com.evledex.scanlib.callback.vcard.ScanEventListener;
import com.evledex.scanlib.callback.web.JsBridge;
import com.evledex.scanlib.core.ScanCore;
import com.evledex.scanlib.core.ScanSession;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.util.LogUtil;

/**
 * 类描述：扫码界面。相机预览帧交给 {@link ScanCore} 解码；结果先交给宿主的
 * {@link ScanEventListener#onInterceptScanResult}，宿主未拦截且是扫码服务器的地址时，
 * 带上登录参数在本界面的网页中打开，网页通过 {@link JsBridge} 返回宿主或重新扫码
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, JsBridge {

    private static final String TAG = "CaptureActivity";

    private static final int REQUEST_CAMERA = 1;

    private SurfaceView previewView;
    private WebView webView;

    private Camera camera;
    private boolean hasSurface;
    private int failedFrames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_capture);
        previewView = (SurfaceView) findViewById(R.id.sv_preview);
        webView = (WebView) findViewById(R.id.web_scan);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page can call this activity's @JavascriptInterface methods under the name JsBridge.
        webView.addJavascriptInterface(this, "JsBridge");
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array counts as a denial; a grant takes no action here.
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            reportError(ScanCore.ERROR_CAMERA);
            finish();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // These guards let both onResume and surfaceCreated call this without opening the camera
        // twice or opening it while finishing.
        if (!hasSurface || camera != null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            // Delivers a single frame; onPreviewFrame re-arms it.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            LogUtil.e(e);
            // Releases a partly opened camera before reporting and finishing.
            closeCamera();
            reportError(ScanCore.ERROR_CAMERA);
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, and the field is nulled so
            // openCamera can open a new camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a surface, openCamera returns early; the camera itself is closed in onPause.
        hasSurface = false;
    }

    /**
     * 一帧预览图：识别出码则处理结果，否则取下一帧；连续 scanLimit 帧未识别时报告一次错误
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The decoder needs the current preview size to interpret the raw frame bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String result = ScanCore.getInstance().decode(data, size.width, size.height);
        if (result == null) {
            // Counts consecutive misses: with a scanLimit of 30, the 30th miss reports
            // ERROR_DECODE once and the count restarts.
            if (++failedFrames >= ScanCore.getInstance().getScanLimit()) {
                failedFrames = 0;
                reportError(ScanCore.ERROR_DECODE);
            }
            camera.setOneShotPreviewCallback(this);
            return;
        }
        failedFrames = 0;
        LogUtil.d(TAG, "scan result:" + result);
        ScanEventListener listener = ScanSession.getInstance().getScanEventListener();
        // When the host handles the result itself, the screen closes.
        if (listener != null && listener.onInterceptScanResult(result)) {
            finish();
        } else if (!ScanCore.getInstance().isOwnServer(result)) {
            reportError(ScanCore.ERROR_UNKNOWN_RESULT);
            camera.setOneShotPreviewCallback(this);
        } else {
            LoginParamProvider provider = ScanSession.getInstance().getLoginParamProvider();
            // When the user is not logged in, control passes to the host's login and the screen
            // closes without loading the page.
            if (!provider.getAppLoginState()) {
                if (listener != null) {
                    listener.onJumpLoginActivity();
                }
                finish();
                return;
            }
            // No new frame is requested here, so scanning pauses while the page is shown until
            // rescanQRCode.
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(withLoginParam(result, provider.getScanLoginParam()));
        }
    }

    private static String withLoginParam(String url, ScanLoginParam param) {
        // Appends with & if the URL already has a query and with ? otherwise, so a URL ending in
        // ?a=1 gains &sid=…&uid=…&phone=…; each value is URI-encoded.
        return url + (url.contains("?") ? "&" : "?") + "sid=" + Uri.encode(param.getSid())
                + "&uid=" + Uri.encode(param.getUid()) + "&phone=" + Uri.encode(param.getPhone());
    }

    private void reportError(String code) {
        LogUtil.error(TAG, "scan error:" + code);
        ScanEventListener listener = ScanSession.getInstance().getScanEventListener();
        if (listener != null) {
            listener.onScanError(code);
        }
    }

    @Override
    @JavascriptInterface
    public void backToHostApp() {
        // JavaScript interface calls arrive on a background thread, so UI work is posted to the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void rescanQRCode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                // camera is null after onPause; in that case openCamera requests frames again once
                // it reopens.
                if (camera != null) {
                    camera.setOneShotPreviewCallback(CaptureActivity.this);
                }
            }
        });
    }

    @Override
    public void onStatus(int statusCode) {
        LogUtil.d(TAG, "web status:" + statusCode);
    }

    /**
     * 宿主的扫码结果处理（ScanResultManager）在本界面提示信息，如扫码失败
     */
    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * 宿主不认识的扫码结果
     */
    public void showUnknownResult(String result) {
        showMessage(result);
    }

    /**
     * 扫码授权登录前检查 App 的登录状态，未登录时交宿主去登录
     */
    public void checkLoginState() {
        LoginParamProvider provider = ScanSession.getInstance().getLoginParamProvider();
        // A missing provider is treated as logged out.
        if (provider == null || !provider.getAppLoginState()) {
            ScanEventListener listener = ScanSession.getInstance().getScanEventListener();
            if (listener != null) {
                listener.onJumpLoginActivity();
            }
            finish();
        }
    }

    /**
     * 授权登录的确认由宿主完成：回到宿主
     */
    public void loginWeb(String uuid) {
        LogUtil.d(TAG, "web login uuid:" + uuid);
        // Closes the screen through the same path as the page's back call.
        backToHostApp();
    }
}
