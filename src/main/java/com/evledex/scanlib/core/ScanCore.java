/*
 * Decodes codes from camera preview frames with ZXing and checks whether a decoded link points at
 * a scan server address. One shared MultiFormatReader serves every frame, so decode is
 * synchronized and resets the reader after each attempt.
 */
package com.evledex.scanlib.core;

import android.net.Uri;

import com.evledex.scanlib.data.ServerAddresses;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 类描述：扫码执行核心，把一帧预览图（NV21，前 width*height 字节是亮度）解码为文字
 */
public class ScanCore {

    /** 连续 scanLimit 帧都未识别出码 */
    public static final String ERROR_DECODE = "decode_failed";
    /** 宿主未拦截、也不是扫码服务器的结果 */
    public static final String ERROR_UNKNOWN_RESULT = "unknown_result";
    /** 相机打不开或没有相机权限 */
    public static final String ERROR_CAMERA = "camera_unavailable";

    private static ScanCore instance;

    private final MultiFormatReader reader = new MultiFormatReader();

    /** 连续未识别多少帧后报告一次错误 */
    private int scanLimit = 30;

    private ScanCore() {
    }

    public static synchronized ScanCore getInstance() {
        if (instance == null) {
            instance = new ScanCore();
        }
        return instance;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setScanLimit(int size) {
        this.scanLimit = size;
    }

    public int getScanLimit() {
        return scanLimit;
    }

    /**
     * @return 码中的文字，这一帧没有可识别的码时为 null
     */
    public synchronized String decode(byte[] frame, int width, int height) {
        // Only the first width*height bytes are read, as luminance, cropped to the whole frame and
        // not mirrored; the chroma part of an NV21 frame is ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * 结果是否指向扫码服务器自己的地址（{@link ServerAddresses}，比较链接的主机及端口），这类结果由扫码库自己打开
     */
    public boolean isOwnServer(String result) {
        Uri uri = Uri.parse(result);
        for (String address : ServerAddresses.addresses) {
            if (address.equals(uri.getHost()) || address.equals(uri.getHost() + ":" + uri.getPort())) {
                return true;
            }
        }
        return false;
    }
}
