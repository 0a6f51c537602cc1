/*
 * Drives the app's cold start through the helpers in Start and checks what the top screen shows.
 * Each test first brings the stub servers up. The first test launches with nothing stored, expects
 * the login screen's labels and hints, then reads the written PNG back to sample a pixel of the
 * login button. The second test stores a login with Start.storedLogin before launching, so the
 * chain of started activities ends on the web shell, and then checks its URL, its tabs and its
 * drawer.
 */
package cn.evledex.maillauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.webview.WebViewActivity;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mail139.launcher.R;
import stubs.mail.MailServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        Start.servers();
        Activity screen = Start.launch();
        assertTrue(screen instanceof MainActivity);
        String text = Start.visibleText(screen);
        for (String shown : new String[] {"请输入别名或手机号码", "请输入邮箱密码", "记住密码", "登录", "短信验证码登录",
                "本机号码一键登录", "注册邮箱", "忘记密码？"}) {
            // The trailing newline makes a label match only where it ends a line of visibleText.
            // The whole text is the failure message, so a miss shows what was on screen.
            assertTrue(text, text.contains(shown + "\n"));
        }
        Start.screenshot(screen);
        BufferedImage shot = ImageIO.read(Start.SCREENSHOT);
        Rect login = new Rect();
        // The sampled pixel lies 4 pixels right of the button's left edge, at its vertical centre,
        // in the coordinates that getGlobalVisibleRect returns.
        screen.findViewById(R.id.btn_login).getGlobalVisibleRect(login);
        // the login button, greyed until an account and a password are typed
        assertEquals(0xFFBDBDBD, shot.getRGB(login.left + 4, login.centerY()));
    }

    @Test
    public void startWithAStoredLoginReopensTheWebShell() throws Exception {
        MailServer server = Start.servers();
        // This must run before launch so that the start finds the session and the mail URL in the
        // prefs.
        String mailUrl = Start.storedLogin(server);

        Activity screen = Start.launch();
        assertTrue(screen instanceof WebViewActivity);
        assertEquals(mailUrl, ((WebViewActivity) screen).mCurrentWebView.getUrl());
        String text = Start.visibleText(screen);
        for (String tab : new String[] {"邮箱", "日历", "联系人", "我"}) {
            assertTrue(text, text.contains(tab + "\n"));
        }
        // the drawer: the account and the folders that the stand-in sent, cached for the account
        assertEquals(MailServer.ACCOUNT + "@139.com", ((TextView) screen.findViewById(R.id.text_user_account)).getText());
        ListView folders = (ListView) screen.findViewById(R.id.list_folders);
        // The drawer must list as many folders as the server holds for the account, and the first
        // folder must be the one the server sent first.
        assertEquals(server.folders(MailServer.ACCOUNT).size(), folders.getAdapter().getCount());
        assertEquals("收件箱", ((FolderItem) folders.getAdapter().getItem(0)).getName());
    }
}
