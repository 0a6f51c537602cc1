/*
 * Walks the profile screen end to end against the stub mail and push servers: logging in, opening
 * UserInfoActivity from the shell's user icon, replacing the avatar through gallery or camera and
 * crop results, editing name and phone, and logging out. A PushHost drives the app's background
 * work; its runFor and runUntil calls give asynchronous requests time to finish, and it is stopped
 * after each test. Several checks read static state of WebViewActivity, such as mUserInfo and
 * isUserInfoChange, which the tests reset or wait on rather than read at once.
 */
package cn.evledex.maillauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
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
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mail139.launcher.R;
import stubs.StubHttp;
import stubs.mail.MailServer;
import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Advanced by runFor and runUntil to let pending work finish; stopped after each test.
     */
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
        // Gives the edit page time to open before its form is looked up.
        host.runFor(300);
        ViewGroup pages = (ViewGroup) profile.findViewById(R.id.flyt_edit_page);
        // The newest form is the container's last child, matching the one the row click just
        // opened.
        ViewGroup form = (ViewGroup) pages.getChildAt(pages.getChildCount() - 1);
        ((EditText) form.findViewById(R.id.edt_info)).setText(value);
        form.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void profileShowsSavesUploadsAndLogsOut() throws Exception {
        // The flag is static and outlives earlier tests, so it is cleared before it is waited on
        // below.
        WebViewActivity.isUserInfoChange = false;
        MailServer server = Start.servers();
        WebViewActivity shell = Start.login(MailServer.ACCOUNT, MailServer.PASSWORD).get();
        // Waits until the phone is bound on the push server and the account name has loaded into
        // the shared user info.
        host.runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE)
                && MailServer.ACCOUNT.equals(WebViewActivity.mUserInfo.getName()), 60);

        shell.findViewById(R.id.img_user_icon).performClick();
        // The click only starts an intent; the test builds the profile from that started intent
        // itself.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(MailServer.ACCOUNT, text(profile, R.id.tv_name_content));
        assertEquals(MailServer.PHONE, text(profile, R.id.tv_user_tel_content));
        // The last-login field shows the stored login time, a millisecond string, in yyyy-MM-dd
        // HH:mm:ss form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(UserUtils.getLoginTime()))),
                text(profile, R.id.tv_last_login_content));

        // a new avatar: picked from the gallery, cropped, uploaded and shown
        profile.findViewById(R.id.rlyt_user_photo).performClick();
        // btn2 of the photo popup starts the gallery pick.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn2).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returning a picked content URI makes the profile ask for a crop of that same URI.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // A 150 by 150 solid red bitmap is the crop result, so the uploaded image can be checked
        // by its colour.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // isUserInfoChange turns true once the upload has gone through.
        host.runUntil(() -> WebViewActivity.isUserInfoChange, 20);
        ImageView icon = (ImageView) profile.findViewById(R.id.img_user_icon);
        // The icon shows the very bitmap the crop returned, not a copy.
        assertSame(cropped, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        String iconUrl = WebViewActivity.mUserInfo.getIconUrl();
        assertEquals(server.userInfo(MailServer.ACCOUNT).get("ImageUrl"), iconUrl);
        // The image at the URL the server stored is fetched, and its centre pixel, at 75,75 of the
        // 150-pixel square, must be opaque red.
        BufferedImage stored = ImageIO.read(new URL(iconUrl));
        assertEquals(0xFFFF0000, stored.getRGB(75, 75));

        // a new name is saved; a phone that the server refuses is rolled back
        profile.findViewById(R.id.rlyt_name).performClick();
        save(profile, "Li Lei");
        // Each save is waited on twice: first for the server to store the name, then a further 300
        // for the screen and the shared user info to update.
        host.runUntil(() -> "Li Lei".equals(server.userInfo(MailServer.ACCOUNT).get("AddrFirstName")), 20);
        host.runFor(300);
        assertEquals("Li Lei", text(profile, R.id.tv_name_content));
        assertEquals("Li Lei", WebViewActivity.mUserInfo.getName());
        profile.findViewById(R.id.rlyt_user_tel).performClick();
        // The server refuses 12345 as a phone number; the profile and the server both keep the old
        // phone, and a retry toast shows.
        save(profile, "12345");
        host.runUntil(() -> "保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(MailServer.PHONE, profile.mUserInfo.getPhoneNumber());
        assertEquals(MailServer.PHONE, server.userInfo(MailServer.ACCOUNT).get("MobilePhone"));

        // logout from the exit dialog
        profile.findViewById(R.id.rlyt_exit).performClick();
        host.runFor(300);
        // The positive button of the exit dialog confirms the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runFor(300);
        assertTrue(profile.isFinishing());
        assertFalse(UserUtils.getIsLogin());
        // Logout clears the login flag, empties the session id, unbinds the phone on the push
        // server and starts MainActivity.
        assertEquals("", CookieConfig.getSid());
        host.runUntil(() -> !PushServer.boundUids().contains(MailServer.PHONE), 20);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks a picture from the gallery for the profile's icon; returns the crop it asks for. */
    private Intent pickForCrop(UserInfoActivity profile) {
        profile.findViewById(R.id.rlyt_user_photo).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn2).performClick();
        // Answers the gallery pick at once, so the next started activity is the crop request.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void iconUploadsThatFailEndTheSpinnerAndANewIconOutlastsLaterSaves() throws Exception {
        WebViewActivity.isUserInfoChange = false;
        MailServer server = Start.servers();
        WebViewActivity shell = Start.login(MailServer.ACCOUNT, MailServer.PASSWORD).get();
        host.runUntil(() -> MailServer.ACCOUNT.equals(WebViewActivity.mUserInfo.getName()), 60);
        shell.findViewById(R.id.img_user_icon).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The controller is kept so the same profile can be re-created later in the test.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, opened).setup();
        UserInfoActivity profile = controller.get();
        View spinner = profile.findViewById(R.id.img_progress);
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);

        // a crop that hands back no picture
        shadowOf(profile).receiveResult(pickForCrop(profile), Activity.RESULT_OK, new Intent());
        host.runFor(300);
        assertEquals(View.GONE, spinner.getVisibility());

        // an uploaded icon stays after the name is saved
        shadowOf(profile).receiveResult(pickForCrop(profile), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        host.runUntil(() -> WebViewActivity.isUserInfoChange, 20);
        profile.findViewById(R.id.rlyt_name).performClick();
        save(profile, "Li Lei");
        host.runUntil(() -> "Li Lei".equals(WebViewActivity.mUserInfo.getName()), 20);
        // The saved name does not overwrite the icon URL set by the upload.
        assertEquals(server.userInfo(MailServer.ACCOUNT).get("ImageUrl"), WebViewActivity.mUserInfo.getIconUrl());

        // no answer from the service: the upload fails, the save is rolled back
        StubHttp.handle("https", "html5.mail.10086.cn", 443, "/mw2/bmail/s",
                exchange -> StubHttp.reply(exchange, 503, "text/plain", "busy"));
        StubHttp.handle("https", "html5.mail.example", 443, "/addrsvr/ModUserInfo",
                exchange -> StubHttp.reply(exchange, 503, "text/plain", "busy"));
        shadowOf(profile).receiveResult(pickForCrop(profile), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        host.runUntil(() -> spinner.getVisibility() == View.GONE, 20);
        profile.findViewById(R.id.rlyt_name).performClick();
        save(profile, "Han Mei");
        host.runUntil(() -> "保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals("Li Lei", profile.mUserInfo.getName());
        // nor with no network at all
        shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(profile).receiveResult(pickForCrop(profile), Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        host.runFor(300);
        assertEquals(View.GONE, spinner.getVisibility());

        // a photo taken while the profile is re-created is the one cropped
        profile.findViewById(R.id.rlyt_user_photo).performClick();
        // btn1 starts the camera; the photo's target URI comes from its EXTRA_OUTPUT extra.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test creates the file at that path itself, as the camera would.
        assertTrue(new File(photo.getPath()).createNewFile());
        // The result reaches the re-created instance with null data, and that instance still asks
        // to crop the photo URI chosen before re-creation, leaving the file in place.
        profile = controller.recreate().get();
        shadowOf(profile).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(profile).getNextStartedActivity().getData());
        assertTrue(new File(photo.getPath()).exists());

        // a picture folder that cannot be made (its name links into a plain file) does not stop the profile
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mail139Light");
        // The picture folder is emptied, deleted and replaced by a link to a path under a plain
        // temp file, so the folder cannot be created; a new profile must still open and show the
        // saved name.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        assertTrue(folder.delete());
        Files.createSymbolicLink(folder.toPath(), new File(File.createTempFile("plain", ".txt"), "Mail139Light").toPath());
        profile = Robolectric.buildActivity(UserInfoActivity.class, opened).setup().get();
        assertEquals("Li Lei", text(profile, R.id.tv_name_content));
    }
}
