/*
 * Checks CreateVCardActivity from a VCardInfo with a name, one phone, one email and a company.
 * Only the filled rows may show. The QR image must decode, with ZXing, to a vCard 3.0 holding
 * exactly those fields. Sharing goes to a BitmapInterceptor when one is set and accepts the image.
 * With no interceptor, sharing opens a chooser that sends the image through a content Uri.
 */
package com.evledex.scanlib.module.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.callback.vcard.BitmapInterceptor;
import com.evledex.scanlib.data.bean.CodeStyle;
import com.evledex.scanlib.data.bean.VCardInfo;
import com.evledex.scanlib.manager.ScanLibManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateVCardActivityTest {

    @Test
    public void showsFilledRowsAndAQrCodeOfTheCardThenShares() throws Exception {
        VCardInfo card = new VCardInfo();
        card.setName("Wang");
        card.setTelFirst("13800000000");
        card.setEmailFirst("w@x.example");
        card.setCompany("ACME");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateVCardActivity.class)
                .putExtra("VCardInfo", card).putExtra("CodeStyle", new CodeStyle());
        CreateVCardActivity activity = Robolectric.buildActivity(CreateVCardActivity.class, intent).setup().visible().get();

        // The avatar text is the first character of the name.
        assertEquals("W", text(activity, R.id.tv_name_first_char));
        assertEquals("13800000000", text(activity, R.id.tv_tel_first));
        assertEquals("w@x.example", text(activity, R.id.tv_email_first));
        assertEquals("ACME", text(activity, R.id.tv_company));
        // Each id here stands for a field that was not set, such as a second phone or the title.
        // Each must be GONE.
        for (int hidden : new int[]{R.id.tv_tel_second, R.id.tv_email_third, R.id.lly_department_container,
                R.id.lly_title_container, R.id.lly_address_container}) {
            assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
        }

        ImageView code = (ImageView) activity.findViewById(R.id.img_code);
        // The code image is set some time after setup. The loop polls for up to 10000 ms and idles
        // the main looper each turn, so a posted result can be applied.
        for (long end = System.currentTimeMillis() + 10000; code.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The bitmap is copied into a row-major ARGB array because RGBLuminanceSource takes it in
        // that form.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Only the set fields appear, in the order name, phone, email, company, with "\n" between
        // lines.
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Wang\nTEL;CELL;VOICE:13800000000\nEMAIL;INTERNET:w@x.example\n"
                + "ORG:ACME\nEND:VCARD", decoded);

        final Bitmap[] intercepted = new Bitmap[1];
        // The interceptor keeps the image and returns true, which tells the activity the share is
        // handled.
        ScanLibManager.getInstance().setBitmapInterceptor(new BitmapInterceptor() {
            @Override
            public boolean intercept(Context context, Bitmap image) {
                intercepted[0] = image;
                return true;
            }
        });
        activity.findViewById(R.id.lly_share).performClick();
        View content = activity.findViewById(R.id.lly_content_container);
        // The shared image is as tall as the content container, so it is a picture of that
        // container.
        assertEquals(content.getHeight(), intercepted[0].getHeight());
        // Because the interceptor took the share, no activity may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the interceptor removed, the same click must fall through to the system chooser.
        ScanLibManager.getInstance().setBitmapInterceptor(null);
        activity.findViewById(R.id.lly_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // Querying the shared Uri must give a row whose OpenableColumns.SIZE is above zero, so the
        // image was written before sharing.
        try (Cursor shared = activity.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertTrue(shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    private static String text(CreateVCardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
