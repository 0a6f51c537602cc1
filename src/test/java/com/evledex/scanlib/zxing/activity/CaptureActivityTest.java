/*
 * Tests CaptureActivity by feeding it hand-made NV21 preview frames. scan() starts the screen
 * through ScanManager the way a host app would. Events from the ScanEventListener are recorded in
 * order. The intercept flag sets the listener's answer to each scan result. The tests cover three
 * cases: a URL result opened in the library's WebView with login parameters appended, an
 * unreadable frame reported as an error, and a vCard result taken by the host, which closes the
 * screen.
 */
package com.evledex.scanlib.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.callback.LoginParamProvider;
import com.evledex.scanlib.callback.vcard.ScanEventListener;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.data.bean.VCardInfo;
import com.evledex.scanlib.manager.ScanManager;
import com.evledex.scanlib.util.QrCodeUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /**
     * Frames are square at 300 pixels. The same size is set as the camera's preview size.
     */
    private static final int SIZE = 300;

    /**
     * This provider always reports logged in with fixed sid, uid and phone values. The URL test
     * expects these values appended to the page address.
     */
    private static final LoginParamProvider LOGGED_IN = new LoginParamProvider() {
        @Override
        public ScanLoginParam getScanLoginParam() {
            return ScanLoginParam.create("sid-1", "uid-1", "138****0000");
        }

        @Override
        public boolean getAppLoginState() {
            return true;
        }
    };

    private final List<String> events = new ArrayList<>();
    /**
     * This is the value onInterceptScanResult returns: false lets the library handle the result,
     * true means the host took it.
     */
    private boolean intercept;

    /** The host's scan button: ScanManager opens the capture screen, which is then started as Android would. */
    private CaptureActivity scan() {
        // The camera permission is granted first, so the capture screen can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.setupActivity(Activity.class);
        ScanManager.getInstance(host).scan(host, LOGGED_IN, new ScanEventListener() {
            @Override
            public void onJumpLoginActivity() {
                events.add("login");
            }

            @Override
            public boolean onInterceptScanResult(String result) {
                events.add("intercept:" + result);
                return intercept;
            }

            @Override
            public void onScanError(String code) {
                events.add("error:" + code);
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // The capture activity is built from the recorded intent, because Robolectric does not
        // start it on its own.
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    /** The camera hands the screen a preview frame that shows a QR code of the text. */
    public static void frame(CaptureActivity activity, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int i = 0; i < pixels.length; i++) {
            // BitMatrix.get takes x then y, so i % SIZE is the column and i / SIZE the row. For
            // example, i = 301 reads x = 1, y = 1.
            pixels[i] = matrix.get(i % SIZE, i / SIZE) ? Color.BLACK : Color.WHITE;
        }
        frame(activity, pixels);
    }

    /** The camera hands the screen one NV21 preview frame whose luminance is the given pixels. */
    private static void frame(CaptureActivity activity, int[] pixels) {
        // NV21 holds a full luminance plane of SIZE*SIZE bytes followed by interleaved chroma at
        // half that size. For 300 that is 90000 + 45000 = 135000 bytes.
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        // A value of 128 is neutral chroma, so only the luminance written below carries the
        // picture.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < SIZE * SIZE; i++) {
            // The pixels are black or white, so the green channel equals their gray level and
            // serves as luminance.
            nv21[i] = (byte) Color.green(pixels[i]);
        }
        // A camera is opened only to carry a preview size of SIZE by SIZE into onPreviewFrame.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        activity.onPreviewFrame(nv21, camera);
        camera.release();
    }

    @Test
    public void scanServerResultIsAskedOfTheHostFirstThenOpenedByTheLibrary() throws Exception {
        CaptureActivity activity = scan();
        String url = "http://scan.example/qr?id=7";
        frame(activity, url);

        // The result is offered to the host first. Because intercept is false, the library goes on
        // to open it.
        assertEquals(Arrays.asList("intercept:" + url), events);
        WebView page = (WebView) activity.findViewById(R.id.web_scan);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The sid, uid and phone from LOGGED_IN are appended with '&', since the URL already has a
        // query.
        assertEquals(url + "&sid=sid-1&uid=uid-1&phone=138****0000", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void unreadableFrameIsAnErrorAndAnInterceptedVCardClosesTheScreen() {
        CaptureActivity activity = scan();
        // A limit of 1 makes the single failed frame enough to report an error.
        ScanManager.getInstance(activity).setScanLimit(1);
        // An array of zeros gives an all-dark frame with no code to find.
        frame(activity, new int[SIZE * SIZE]);
        assertEquals(Arrays.asList("error:decode_failed"), events);

        VCardInfo card = new VCardInfo();
        card.setName("Wang");
        card.setTelFirst("13800000000");
        Bitmap code = QrCodeUtil.createQrCode(activity, card, SIZE, SIZE, Color.WHITE, Color.BLACK, null);
        int[] pixels = new int[SIZE * SIZE];
        code.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        intercept = true;
        frame(activity, pixels);

        // events.get(1) is the second event, after the decode error. It holds the vCard text with
        // only the name and phone that were set.
        assertEquals("intercept:BEGIN:VCARD\nVERSION:3.0\nFN:Wang\nTEL;CELL;VOICE:13800000000\nEND:VCARD", events.get(1));
        // When the host intercepts a result, the screen is closing.
        assertTrue(activity.isFinishing());
        // The limit is put back to 30 because ScanManager.getInstance hands out shared state that
        // other tests also use.
        ScanManager.getInstance(activity).setScanLimit(30);
    }

    @Test
    public void scanFromTheApplicationContextOpensTheCaptureScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the two-argument scan with no listener, called from the Application context. It
        // must still start the capture screen.
        ScanManager.getInstance(app).scan(app, LOGGED_IN);
        assertEquals(CaptureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
