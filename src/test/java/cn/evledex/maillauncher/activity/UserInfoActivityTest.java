package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.Start;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.PushHost;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mail139.launcher.R;
import stubs.mail.MailServer;
import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PushHost host = new PushHost();

    @After
    public void stop() {
        host.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the value into the edit page's last opened form and saves it. */
    private void save(UserInfoActivity profile, String value) {
        host.runFor(300);
        ViewGroup pages = (ViewGroup) profile.findViewById(R.id.flyt_edit_page);
        ViewGroup form = (ViewGroup) pages.getChildAt(pages.getChildCount() - 1);
        ((EditText) form.findViewById(R.id.edt_info)).setText(value);
        form.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void profileShowsSavesUploadsAndLogsOut() throws Exception {
        WebViewActivity.isUserInfoChange = false;
        MailServer server = Start.servers();
        WebViewActivity shell = Start.login(MailServer.ACCOUNT, MailServer.PASSWORD).get();
        host.runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE)
                && MailServer.ACCOUNT.equals(WebViewActivity.mUserInfo.getName()), 60);

        shell.findViewById(R.id.img_user_icon).performClick();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(MailServer.ACCOUNT, text(profile, R.id.tv_name_content));
        assertEquals(MailServer.PHONE, text(profile, R.id.tv_user_tel_content));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(UserUtils.getLoginTime()))),
                text(profile, R.id.tv_last_login_content));

        // a new avatar: picked from the gallery, cropped, uploaded and shown
        profile.findViewById(R.id.rlyt_user_photo).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn2).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        host.runUntil(() -> WebViewActivity.isUserInfoChange, 20);
        ImageView icon = (ImageView) profile.findViewById(R.id.img_user_icon);
        assertSame(cropped, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        String iconUrl = WebViewActivity.mUserInfo.getIconUrl();
        assertEquals(server.userInfo(MailServer.ACCOUNT).get("ImageUrl"), iconUrl);
        BufferedImage stored = ImageIO.read(new URL(iconUrl));
        assertEquals(0xFFFF0000, stored.getRGB(75, 75));

        // a new name is saved; a phone that the server refuses is rolled back
        profile.findViewById(R.id.rlyt_name).performClick();
        save(profile, "Li Lei");
        host.runUntil(() -> "Li Lei".equals(server.userInfo(MailServer.ACCOUNT).get("AddrFirstName")), 20);
        host.runFor(300);
        assertEquals("Li Lei", text(profile, R.id.tv_name_content));
        assertEquals("Li Lei", WebViewActivity.mUserInfo.getName());
        profile.findViewById(R.id.rlyt_user_tel).performClick();
        save(profile, "12345");
        host.runUntil(() -> "保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(MailServer.PHONE, profile.mUserInfo.getPhoneNumber());
        assertEquals(MailServer.PHONE, server.userInfo(MailServer.ACCOUNT).get("MobilePhone"));

        // logout from the exit dialog
        profile.findViewById(R.id.rlyt_exit).performClick();
        host.runFor(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runFor(300);
        assertTrue(profile.isFinishing());
        assertFalse(UserUtils.getIsLogin());
        assertEquals("", CookieConfig.getSid());
        host.runUntil(() -> !PushServer.boundUids().contains(MailServer.PHONE), 20);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
