/*
 * Builds vCard 3.0 text from a VCardInfo, encodes it with ZXing's QRCodeWriter and paints the
 * module matrix into an ARGB bitmap, stamping an optional logo in the center. toVCardText and
 * appendLine produce the payload; createQrCode encodes and draws it. An encoding failure is logged
 * and yields null.
 */
package com.evledex.scanlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.evledex.scanlib.data.bean.VCardInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 类描述：生成名片二维码
 */
public class QrCodeUtil {

    /**
     * 名片转为 vCard 文字后编码为二维码，有 logo 时用最高纠错级别并把 logo 画在中间
     *
     * @return 二维码图片，编码失败时为 null
     */
    public static Bitmap createQrCode(Context context, VCardInfo vCardInfo, int width, int height,
                                      int backgroundColor, int foregroundColor, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H tolerates the most damaged modules, so the code still reads with the logo
        // covering its center; without a logo, level M is used.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(toVCardText(vCardInfo), BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            LogUtil.e(e);
            return null;
        }
        // One ARGB int per pixel in row-major order at index y * width + x; set modules take the
        // foreground color and all others the background.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // logo 占二维码五分之一
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            // Centers the logo: for a 500×500 code it is 100×100 and spans (200,200) to (300,300);
            // a null source rect scales the whole logo into it.
            Rect dst = new Rect((width - logoWidth) / 2, (height - logoHeight) / 2,
                    (width + logoWidth) / 2, (height + logoHeight) / 2);
            new Canvas(bitmap).drawBitmap(logo, null, dst, null);
        }
        return bitmap;
    }

    /**
     * vCard 文字，每行以 \n 分隔，空字段不写
     */
    static String toVCardText(VCardInfo info) {
        StringBuilder text = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        appendLine(text, "FN:", info.getName());
        appendLine(text, "TEL;CELL;VOICE:", info.getTelFirst());
        appendLine(text, "TEL;WORK;VOICE:", info.getTelSecond());
        appendLine(text, "TEL;HOME;VOICE:", info.getTelThird());
        appendLine(text, "EMAIL;INTERNET:", info.getEmailFirst());
        appendLine(text, "EMAIL;INTERNET:", info.getEmailSecond());
        appendLine(text, "EMAIL;INTERNET:", info.getEmailThird());
        if (!TextUtils.isEmpty(info.getDepartment())) {
            // Company and department become the ORG components separated by ';'; a null company
            // gives, for example, ";Sales".
            appendLine(text, "ORG:", (info.getCompany() == null ? "" : info.getCompany()) + ";" + info.getDepartment());
        } else {
            appendLine(text, "ORG:", info.getCompany());
        }
        appendLine(text, "TITLE:", info.getTitle());
        // The two empty leading ADR components (post office box, extended address) put the address
        // in the street slot.
        appendLine(text, "ADR;WORK:;;", info.getAddress());
        return text.append("END:VCARD").toString();
    }

    private static void appendLine(StringBuilder text, String property, String value) {
        // Null or empty values are skipped, so missing fields produce no property line at all.
        if (!TextUtils.isEmpty(value)) {
            text.append(property).append(value).append('\n');
        }
    }
}
