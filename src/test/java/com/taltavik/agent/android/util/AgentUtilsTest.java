/*
 * Robolectric tests of the agent's util helpers: size formatting, Gson round trips, injecting the
 * bundled WebView script, the memory-trim listener's hand-off to ApplicationStateMonitor, and
 * free-space reporting below API 23. Each test checks only what can be seen from outside: returned
 * strings, the URLs a WebView is asked to load, or the shared monitor's flag.
 */
package com.taltavik.agent.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.taltavik.agent.android.background.ApplicationStateMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AgentUtilsTest {

    @Test
    public void formatSizePicksTheUnit() {
        // 1536 is 1.5 × 1024 and 1073741824 is 1024 cubed, so the two cases check the step to KB
        // and to GB and the two-decimal format.
        assertEquals("1.50KB", DeviceInfo.formatSize(1536));
        assertEquals("1.00GB", DeviceInfo.formatSize(1073741824L));
    }

    @Test
    public void gsonHelperRoundTrips() {
        String json = GsonHelper.toJson(Arrays.asList("a", "b"));
        List<String> list = GsonHelper.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        assertEquals(Arrays.asList("a", "b"), list);
        // An untyped Map gets JSON numbers as Double, so 2 comes back as 2.0.
        assertEquals(2.0, GsonHelper.fromJson("{\"n\":2}", Map.class).get("n"));
    }

    @Test
    public void injectScriptFileLoadsTheAssetIntoTheWebView() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> loaded = new ArrayList<>();
        // loadUrl only records each URL in call order, so the test can read the three javascript:
        // calls the injector makes.
        WebView view = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        WebViewScriptInject.injectScriptFile(view, "https://m.example/a'b");

        String inject = loaded.get(0);
        // The first call carries the script Base64-encoded inside window.atob('...'); the text up
        // to the next quote is decoded and compared with the asset.
        int start = inject.indexOf("window.atob('") + "window.atob('".length();
        String script = new String(Base64.decode(inject.substring(start, inject.indexOf("'", start)), Base64.DEFAULT), "UTF-8");
        assertEquals(asset(activity), script);
        assertEquals("javascript:_taltavik_ivoke_java_commit_data('WebView@Activity')", loaded.get(1));
        // The page URL's apostrophe comes back as \' so it cannot end the JavaScript string
        // literal early.
        assertEquals("javascript:getUrl('https://m.example/a\\'b')", loaded.get(2));
        assertNotNull(WebViewScriptInject.getWebViewInfo());
    }

    @Test
    public void uiHiddenNotifiesTheStateMonitor() throws Exception {
        UiBackgroundListener listener = new UiBackgroundListener();
        listener.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Shutting down and awaiting termination lets the work onTrimMemory queued finish before
        // the monitor is read.
        listener.scheduler.shutdown();
        assertTrue(listener.scheduler.awaitTermination(5, TimeUnit.SECONDS));
        // RUNNING_LOW must leave the flag false; this check comes first because the monitor is one
        // shared instance and nothing resets the flag once uiHidden sets it.
        assertFalse(ApplicationStateMonitor.getInstance().isInBackground());

        listener = new UiBackgroundListener();
        listener.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        listener.scheduler.shutdown();
        assertTrue(listener.scheduler.awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(ApplicationStateMonitor.getInstance().isInBackground());
    }

    @Test
    public void phoneAvailSizeBeforeApi23CountsASingleVolume() {
        Context context = RuntimeEnvironment.getApplication();
        StorageManager storage = context.getSystemService(StorageManager.class);
        File dir = context.getFilesDir();
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("internal", dir, "Internal",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        // The files directory reports 100 blocks, 50 free and 25 available; the expected text uses
        // the 25 available blocks, so counting free or total blocks fails.
        ShadowStatFs.registerStats(dir, 100, 50, 25);
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to LOLLIPOP_MR1 (22) takes the pre-23 path; the finally restores the
        // real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertEquals(Formatter.formatFileSize(context, 25L * ShadowStatFs.BLOCK_SIZE),
                    Util.getPhoneAvailSize(context));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static String asset(Context context) throws Exception {
        try (InputStream in = context.getAssets().open("taltavik/taltavik_webview.js")) {
            byte[] data = new byte[in.available()];
            in.read(data);
            return new String(data, "UTF-8");
        }
    }
}
