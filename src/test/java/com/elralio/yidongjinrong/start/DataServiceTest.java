/*
 * Runs DataService once per test against a new server user and checks what its start does with the
 * saved auto-login phone and password. setUp saves the phone, clears the static
 * DataService.version and logs out, so each test starts with no session; tearDown runs
 * HomePageTest.drain so answers still on their way land in this test and not in the next. A right
 * password must give a full session with chat login, push binding and the version; a wrong one
 * must end in a logout.
 */
package com.elralio.yidongjinrong.start;

import static com.elralio.yidongjinrong.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.chat.util.DemoHXSDKHelper;
import com.elralio.yidongjinrong.common.activities.DataService;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lenderserver.Accounts;

/** DataService: the saved login at start, and the newest version. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Accounts.User user;

    @Before
    public void setUp() {
        // The phone is 139 plus nanoTime modulo 10^8 without zero padding, so it can be shorter
        // than eleven digits; e.g. a remainder of 12345 gives 13912345.
        user = TestSupport.server().accounts.addUser("139" + System.nanoTime() % 100000000, MD5Util.getMD5Str("secret1"), false);
        SPUtils.put(context, "zidongdenglu_name", user.phone);
        // version is static and outlives a test; clearing it makes the wait for a non-null version
        // in the first test mean something.
        DataService.version = null;
        // logout(null) clears any session an earlier test left before the service starts.
        MyApp.getInstance().logout(null);
    }

    @After
    public void tearDown() throws Exception {
        HomePageTest.drain();
    }

    private void start() {
        // The service is created and given one start command; its work continues asynchronously,
        // so the tests await its effects.
        Robolectric.buildService(DataService.class).create().startCommand(0, 1);
    }

    @Test
    public void aSavedLoginLogsInRegistersThePushIdAndFetchesTheVersion() {
        // The saved password is the MD5 of the password, the same form addUser was given, so the
        // login is accepted.
        SPUtils.put(context, "zidongdenglu_pwd", MD5Util.getMD5Str("secret1"));
        start();
        await(() -> LocalDbApi.getBoolean("isLogin", false) && DataService.version != null);
        assertEquals(user.id, LocalDbApi.getString("userid", ""));
        assertEquals(user.phone, LocalDbApi.getString("phone", ""));
        assertEquals(user.id, SPUtils.get(context, "hxloginname", ""));
        // The chat login finishes after the session is saved, so it is awaited on its own.
        await(() -> DemoHXSDKHelper.getInstance().isLogined());
        String pushId = MyApp.getInstance().getPushId();
        await(() -> user.id.equals(TestSupport.server().accounts.pushUsers.get(pushId)));
        // The server's current version code is expected to be "1".
        assertEquals("1", DataService.version.code);
    }

    @Test
    public void aRefusedLoginLogsOut() {
        // A previous session is written first, so the refused login has something to clear.
        LocalDbApi.update("isLogin", true);
        LocalDbApi.update("userid", "someone");
        SPUtils.put(context, "zidongdenglu_pwd", "wrong");
        start();
        await(() -> !LocalDbApi.getBoolean("isLogin", true));
        // The logout must empty userid, not only set isLogin to false.
        assertEquals("", LocalDbApi.getString("userid", ""));
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
    }
}
