/*
 * Downloads a verification-code image on a background thread and hands the decoded Bitmap,
 * together with an id taken from the response cookie, to an ImageCallback. create binds a loader
 * to one callback, and loadImageAsync starts a thread that runs fetchImage. fetchImage first
 * installs a process-wide SSL socket factory through trustAllHosts. It then opens the connection,
 * directly or through the configured HTTP proxy, reads the body and decodes it. The outcome goes
 * out through onSuccess or onError.
 */
package cn.evledex.maillauncher.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.evledex.common.http.proxy.ProxyConfig;
import cn.evledex.common.http.proxy.ProxyConfigHolder;
import cn.evledex.common.util.TextUtil;
import cn.evledex.maillauncher.utils.MailLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CodeImageLoader {
    /**
     * Null until parseCookie finds an agentid value, and never reset, so a later response without
     * one reuses the earlier id.
     */
    private String agentId;
    private ImageCallback callback;

    // test server flags
    private static boolean useTestServer = false;
    private static boolean useSecondaryHost = false;


    /**
     * Seeded from the clock; its doubles are appended to the URL so that successive request URLs
     * differ.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Both methods are called on the loading thread, not on the thread that called loadImageAsync.
     */
    public static interface ImageCallback {
        void onSuccess(String agentID, Bitmap image);

        void onError(String msg);
    }

    private CodeImageLoader(ImageCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates a loader that reports its result to the given callback.
     */
    public final static CodeImageLoader create(ImageCallback callback) {
        return new CodeImageLoader(callback);
    }


    /**
     * Returns at once; the network work and the callbacks run on a new thread started for each
     * call, so concurrent calls on one loader share agentId and random.
     */
    public final void loadImageAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // load image
                fetchImage();
            }
        }).start();

    }

    /**
     * Any non-200 status or undecodable body is reported through onError. So is any exception
     * thrown before a result is given, including a 200 with no Set-Cookie header.
     */
    private final void fetchImage() {

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        // set once the callback has been given a result
        boolean reported = false;
        try {
            // The random double makes the query unique per request, e.g. "clientid=1&0.42".
            String path = useTestServer
                    ? "https://pvcnew.mail-ts.example:20080/getimage?clientid=1&" + random.nextDouble()
                    : "https://imagecode.mail.example/getimage?clientid=1&" + random.nextDouble();
            URL url = new URL(path);
            // Must run before openConnection, because it replaces the default SSL socket factory
            // that new HttpsURLConnection instances pick up when created.
            trustAllHosts();
            ProxyConfig proConfig = ProxyConfigHolder.getInstance().getProxyConfig();
            if (url.getProtocol().toLowerCase().equals("https")) {
                MailLog.i("test", "https");
                // A non-empty configured host routes the request through an HTTP proxy at
                // host:port; an absent or empty host connects directly.
                if (proConfig != null && TextUtil.isNotEmpty(proConfig.host)) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proConfig.host, proConfig.port));
                    urlConnection = (HttpsURLConnection) url.openConnection(proxy);
                } else {
                    urlConnection = (HttpsURLConnection) url.openConnection();
                }
            } else {
                MailLog.i("test", "http");

                if (proConfig != null && TextUtil.isNotEmpty(proConfig.host)) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proConfig.host, proConfig.port));
                    urlConnection = (HttpURLConnection) url.openConnection(proxy);

                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }
            }

            // Connecting gives up after 5 s and each read after 10 s; a timeout is thrown as an
            // exception and so ends in onError.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");

            // Any other status skips the read and falls through to the "unkown error." report
            // below.
            if (200 == urlConnection.getResponseCode()) {
                String cookie = urlConnection.getHeaderField("Set-Cookie");
                parseCookie(cookie);

                // deal with is
                byte[] buffer = new byte[1024];
                int len = 0;
                is = urlConnection.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks until read returns -1 at end of stream;
                // len limits each write to the bytes actually read.
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                    byteArrayOutputStream.flush();
                }
                buffer = byteArrayOutputStream.toByteArray();
                // decodeByteArray returns null for bytes it cannot decode, which leaves reported
                // false and leads to the generic error.
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                Log.d("MainActivity", "bitmap: " + bitmap);

                if (null != bitmap) {
                    callback.onSuccess(agentId, bitmap);
                    reported = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // e.getMessage() may be null, and it is passed to onError as it is.
            if (!reported) {
                callback.onError(e.getMessage());
                reported = true;
            }
        } finally {
            // The output stream is created right after is, so a non-null is means both are open
            // and both are closed here.
            if (null != is) {
                try {
                    byteArrayOutputStream.close();
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }
        // Reached when neither a result nor an exception was reported, for example on a 404 status
        // or an undecodable body.
        if (!reported) {
            callback.onError("unkown error.");
        }
    }

    /**
     * For the header "agentid=abc123; Path=/", begin is 0 and end is 14, so agentId becomes
     * substring(8, 14) = "abc123". If "agentid=" is missing, or no ";" follows it, the field keeps
     * its previous value.
     */
    private void parseCookie(String cookieString) {
        String patternString = "agentid=";
        int begin = cookieString.indexOf(patternString);
        int end = -1;
        if (begin != -1) {
            end = cookieString.indexOf(";", begin);
            if (end != -1) {
                agentId = cookieString.substring(begin + patternString.length(), end);
            }
        }

    }

    /**
     * Installs the default SSL socket factory used by HTTPS connections.
     */
    public static void trustAllHosts() {
        // Trust manager that checks server chains against the platform's default trust store
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                Log.i("trustAllHosts", "checkClientTrusted");

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                Log.i("trustAllHosts", "checkServerTrusted");
                // Server chains go to the platform's default X509TrustManager, so a chain that it
                // rejects throws CertificateException and fails the handshake.
                defaultTrustManager().checkServerTrusted(chain, authType);
            }


        }};

        // Install the trust manager
        try {
            // Built anew on every call and installed globally, so it governs every later
            // HttpsURLConnection in the process that uses the default factory.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception e) {
            // A failure here leaves the previous default factory in place and only prints the
            // trace.
            e.printStackTrace();
        }
    }

    /**
     * Called on each server check. Initialising the factory with a null KeyStore selects the
     * platform's default trust store. The method returns the first X509TrustManager found and
     * wraps setup errors in CertificateException, so checkServerTrusted can rethrow them.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
