/*
 * Starts the push NotificationService the way LoginActivity does and has the server push messages
 * of several types, checking what each type makes the app do. setUp takes the service intent that
 * LoginActivity's setup asked for, runs it by hand through create and startCommand, and waits
 * until the server has this device's push id registered; every test relies on that registration.
 * The push helper sends straight to that id, while the first test sends through the account that
 * the login binds to it. The service is destroyed after each test so the next one starts its own.
 */
package com.elralio.yidongjinrong.push;

import static com.elralio.yidongjinrong.TestSupport.await;
import static com.elralio.yidongjinrong.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.chat.ChatActivity;
import com.elralio.yidongjinrong.chat.ChatMainActivity;
import com.elralio.yidongjinrong.chat.ContactlistFragment;
import com.elralio.yidongjinrong.chat.util.HXLogin;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.main.activity.BankLoanActivity;
import com.elralio.yidongjinrong.mine.activity.SettingActivity;
import com.elralio.yidongjinrong.user.LoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lenderserver.Accounts;
import lenderserver.Catalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The push service started by the login screen, and what each pushed notification does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private LoginActivity login;
    private ServiceController<NotificationService> service;
    private String pushId;

    @Before
    public void startThePushService() {
        app = RuntimeEnvironment.getApplication();
        // Called for its effect of making sure the server is running before the login screen
        // contacts it.
        server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric records started services instead of running them; the recorded intent is
        // taken so the service is built from the same intent the screen sent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        pushId = MyApp.getInstance().getPushId();
        // Waiting for registration keeps the tests from pushing too early: a send before it would
        // find no target and the assertTrue in push would fail.
        await(() -> server().accounts.push.registered(pushId));
    }

    @After
    public void stopIt() {
        service.destroy();
    }

    private void push(String type, String message) {
        // send returns whether the server had a target for pushId, so a push that reaches no
        // device fails the test; the type string selects what the app does when it arrives.
        assertTrue(server().accounts.push.send(pushId, "示例通知", message, "", type));
    }

    @Test
    public void loginBindsThePushIdAndANotificationShowsWithItsIcon() {
        // The phone is 137 plus the last eight digits of nanoTime, zero padded, so each run gets a
        // new user; e.g. nanoTime 12345678901 gives 13745678901.
        Accounts.User user = server().accounts.addUser(String.format("137%08d", System.nanoTime() % 100000000L),
                MD5Util.getMD5Str("secret1"), false);
        user.name = "张三";
        ((TextView) login.findViewById(R.id.ed_loginNumber)).setText(user.phone);
        ((TextView) login.findViewById(R.id.et_loginPass)).setText("secret1");
        login.findViewById(R.id.loginbtn).performClick();
        // Logging in must bind the user's id to this device's push id on the server, which
        // pushUsers shows.
        await(() -> user.id.equals(server().accounts.pushUsers.get(pushId)));
        // The message centre is opened so ContactlistFragment exists with an adapter when the
        // refreshContact push arrives.
        Robolectric.buildActivity(ChatMainActivity.class).setup();
        await(() -> ContactlistFragment.getInstance().adapter != null);
        // One group is created for the user, so the contact list has exactly one entry to show
        // after the refresh.
        server().chatGroups.group(user.id, "cm01", "d-1", "房贷需求");

        // notifyUser returns how many devices it sent to; exactly one is expected, the device
        // bound at login.
        assertEquals(1, server().accounts.notifyUser(user.id, "新联系人", "{\"content\":{\"message\":\"王经理加入了群聊\"}}",
                "", "refreshContact"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the manager's count is polled.
        await(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.loan_c, shown.getSmallIcon().getResId());
        assertEquals("新联系人", shown.extras.getString(Notification.EXTRA_TITLE));
        // The shown text is the message field inside the pushed JSON's content object, not the raw
        // JSON.
        assertEquals("王经理加入了群聊", shown.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be SHOW_NOTIFICATION carrying the push's type as
        // NOTIFICATION_TYPE.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("org.androidpn.client.SHOW_NOTIFICATION", broadcast.getAction());
        assertEquals("refreshContact", broadcast.getStringExtra("NOTIFICATION_TYPE"));
        // refreshContact: the open message centre lists the new contact, and no screen opens
        await(() -> ContactlistFragment.getInstance().adapter.getCount() == 1);
        // null here means this push type started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // turning push off in the settings stops the service, and the server sends no more
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox pushOn = settings.findViewById(R.id.info_push);
        // The box follows the user's push setting once it has loaded, so it is awaited as checked
        // before being clicked off.
        await(pushOn::isChecked);
        pushOn.performClick();
        await(() -> shadowOf(app).getNextStoppedService() != null);
        // Zero devices reached shows the server no longer sends to this user after push was turned
        // off.
        assertEquals(0, server().accounts.notifyUser(user.id, "新联系人", "{}", "", "refreshContact"));
    }

    @Test
    public void refreshProductMatchesTheOpenDemandAgain() throws Exception {
        Accounts.User user = server().accounts.addUser(String.format("135%08d", System.nanoTime() % 100000000L),
                MD5Util.getMD5Str("secret1"), false);
        // The token is bound to the user on the server and stored locally, so the app's requests
        // run as this user.
        server().bind("push-" + user.id, user.id);
        LocalDbApi.update("accessToken", "push-" + user.id);
        // The demand is created by posting straight to the server's api, not through the app's
        // screens.
        HttpURLConnection c = (HttpURLConnection) new URL(server().base + "/api/c/loanDemand").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("accessToken=push-" + user.id + "&requireMoney=20&purpose.id=pu1"
                + "&guaranteeCondition.id=gc1&loanLimit.id=ll12&identity.id=id1").getBytes(StandardCharsets.UTF_8));
        // Opening the input stream sends the request and waits for its reply, so the demand exists
        // before the screen loads.
        c.getInputStream().close();
        ListView list = Robolectric.buildActivity(BankLoanActivity.class).setup().get().findViewById(R.id.listview);
        // Clears toasts from earlier work so the wait below can only be met by the toast this push
        // causes.
        ShadowToast.reset();
        push("refreshProduct", "{\"content\":{\"demandId\":\"d-unknown\"}}");
        // An unknown demand id must end in the 需求不存在 toast rather than a change to the list.
        await(() -> "需求不存在".equals(ShadowToast.getTextOfLatestToast()));
        push("refreshProduct", "{\"content\":{\"demandId\":\"" + server().demands.demandsOf(user.id).get(0).id + "\"}}");
        // 7 of the 9 seed products suit the user's demand
        await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 7);
    }

    @Test
    public void showDemandDetailOpensTheGroupChatAndSendsTheMessage() {
        Accounts.User user = server().accounts.addUser(String.format("136%08d", System.nanoTime() % 100000000L),
                MD5Util.getMD5Str("secret1"), false);
        // The chat login name and token are put in SPUtils before the push, and the token is
        // checked unchanged afterwards.
        SPUtils.put(app, "hxloginname", user.id);
        server().bind("push-" + user.id, user.id);
        SPUtils.put(app, "accessToken", "push-" + user.id);
        // Logs into chat so the ChatActivity built at the end can send into the group's
        // conversation.
        HXLogin.getInstance().login(user.id, MD5Util.getMD5Str("secret1"));
        Catalog.Manager manager = server().catalog.managers().get(0);
        // group returns the new group's id, which the pushed JSON then names.
        String group = server().chatGroups.group(user.id, manager.userId, "d-7", "50万经营周转");
        push("showDemandDetail", "{\"content\":{\"groupId\":\"" + group + "\",\"demandId\":\"d-7\",\"message\":\"您好\"}}");

        // peek leaves the intent in place, so getNextStartedActivity can still take it on the next
        // line.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getStringExtra("groupId"));
        assertEquals("d-7", chat.getStringExtra("demandId"));
        // demandName and imgUrl are not in the pushed JSON: they must match the name given to
        // group and the manager's photo, so the app has to look them up.
        assertEquals("50万经营周转", chat.getStringExtra("demandName"));
        assertEquals(manager.photo(), chat.getStringExtra("imgUrl"));
        // The push's message is kept under prifer_message for the chat screen.
        assertEquals("您好", SPUtils.get(app, "prifer_message", ""));
        // the push's request kept the session's token
        assertEquals("push-" + user.id, SPUtils.get(app, "accessToken", ""));

        // Building ChatActivity from the intent the push started lets it send the kept message,
        // which must then be the last message of the group's conversation.
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        List<EMMessage> messages = EMChatManager.getInstance().getConversation(group).getAllMessages();
        assertEquals("您好", ((TextMessageBody) messages.get(messages.size() - 1).getBody()).getMessage());
    }
}
