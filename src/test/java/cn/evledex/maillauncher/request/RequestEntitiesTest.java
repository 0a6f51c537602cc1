/*
 * Runs request entities through HttpRequestTask against the stub mail server and checks what the
 * listener receives and what the server stores. A further request, made with no server started,
 * shows that a failed exchange still reaches the listener.
 */
package cn.evledex.maillauncher.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mail.MailServer;

@RunWith(RobolectricTestRunner.class)
public class RequestEntitiesTest {

    @Test
    public void fetchesTheDispatchUrlAndChangesTheUserInfo() throws Exception {
        MailServer server = MailServer.start();
        String sid = server.login(MailServer.ACCOUNT);
        // The session id and cookie of a fresh server login are put into CookieConfig before any
        // request.
        CookieConfig.setSid(sid);
        CookieConfig.setCookie(server.cookie(sid));
        final HttpResponse[] received = new HttpResponse[1];

        DispatchUrlEntity dispatch = new DispatchUrlEntity(response -> received[0] = response);
        new HttpRequestTask(dispatch).execute();
        // The listener receives the entity itself, with result and response data filled in.
        assertEquals(dispatch, received[0]);
        assertEquals(HttpResponse.SUCCESS, dispatch.result);
        assertEquals("http://html5.mail.10086.cn/html/mailList.html?sid=" + sid,
                new JSONObject(dispatch.responseData).getJSONObject("var").getString("loginUrl"));

        UserInfo userInfo = new UserInfo();
        userInfo.setName("李雷");
        userInfo.setPhoneNumber("13900001111");
        // The user info to send is handed over through a static setter before the entity is built.
        ModifyUserInfoEntity.setUserInfo(userInfo);
        ModifyUserInfoEntity modify = new ModifyUserInfoEntity(RuntimeEnvironment.getApplication(), response -> { });
        new HttpRequestTask(modify).execute();
        // The reply text is the assertion message, so a failure shows what the server said.
        assertTrue(modify.responseData, modify.responseData.contains("Operate successful"));
        assertEquals("李雷", server.userInfo(MailServer.ACCOUNT).get("AddrFirstName"));
        assertEquals("13900001111", server.userInfo(MailServer.ACCOUNT).get("MobilePhone"));
    }

    @Test
    public void anExchangeWithNoAnswerStillReachesTheListener() {
        final HttpResponse[] received = new HttpResponse[1];
        AdInfoEntity ad = new AdInfoEntity(RuntimeEnvironment.getApplication(), response -> received[0] = response);
        new HttpRequestTask(ad).execute();
        assertEquals(ad, received[0]);
        assertEquals(HttpResponse.FAIL, ad.result);
        assertNull(ad.responseData);
    }
}
