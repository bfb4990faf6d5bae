/*
 * Robolectric tests of chat login, the message centre, the secretary screen, group chat, the
 * demand popup and incoming calls. Users and loan demands are created on LenderServer, demands
 * through the app's own request path. Chat messages and calls are injected with EMChatServer, and
 * the main looper is then idled or awaited so posted work runs. reset logs out and clears the
 * system-message flag before each test.
 */
package com.elralio.yidongjinrong.chat;

import static com.elralio.yidongjinrong.TestSupport.await;
import static com.elralio.yidongjinrong.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.chat.util.DemoHXSDKHelper;
import com.elralio.yidongjinrong.chat.util.HXLogin;
import com.elralio.yidongjinrong.common.activities.DataService;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import lenderserver.Accounts;
import lenderserver.Demands;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Context app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // Logging out first keeps one test's chat session or token out of the next; isSysRedShow
        // is static and is cleared for the same reason.
        MyApp.getInstance().logout(null);
        MyApp.isSysRedShow = false;
    }

    /** A user logged into the app (token bound on the stand-in server) and into chat. */
    private Accounts.User login() {
        // A fresh number on each call: nanoTime 123456789012 gives 56789012, so the phone is
        // 13956789012; a small remainder makes a shorter number.
        String phone = "139" + (System.nanoTime() % 100000000L);
        Accounts.User user = server().accounts.addUser(phone, MD5Util.getMD5Str("pw123456"), false);
        String token = UUID.randomUUID().toString();
        // The token is bound on the server and stored in both LocalDbApi and SPUtils, so code that
        // reads either store finds it.
        server().bind(token, user.id);
        LocalDbApi.update("accessToken", token);
        SPUtils.put(app, "accessToken", token);
        LocalDbApi.update("userid", user.id);
        // Chat login uses the user id and the same MD5 password the account was created with.
        HXLogin.getInstance().login(user.id, MD5Util.getMD5Str("pw123456"));
        return user;
    }

    /** A loan demand of the logged-in user (CREATELOANDEMAND), 50万 for business, 6 months, with a car. */
    private Demands.Demand demand(Accounts.User user) {
        RequestParams params = new RequestParams();
        params.put("accessToken", LocalDbApi.getString("accessToken", ""));
        // Each space-separated k=v pair is put as one param, so hasCar=1 becomes hasCar → "1";
        // values must contain no space and no second =.
        for (String kv : "requireMoney=50 purpose.id=pu2 guaranteeCondition.id=gc2 loanLimit.id=ll6 identity.id=id1 hasCar=1".split(" ")) {
            params.put(kv.split("=")[0], kv.split("=")[1]);
        }
        Request req = new Request();
        req.setApi(ApiType.CREATELOANDEMAND);
        req.setParams(params);
        final boolean[] done = {false};
        // The callback runs on the main looper, so await must idle it before done can flip.
        req.executeNetworkApi(r -> done[0] = true);
        await(() -> done[0]);
        // Relies on the server listing the new demand first in demandsOf for this fresh user.
        return server().demands.demandsOf(user.id).get(0);
    }

    private static String row(ListView list, int i) {
        // Builds the row view through the adapter directly, without a layout pass.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chat_row_text)).getText().toString();
    }

    @Test
    public void autoLoginLogsIntoChatAndLogoutEndsIt() {
        String phone = "138" + (System.nanoTime() % 100000000L);
        server().accounts.addUser(phone, MD5Util.getMD5Str("secret1"), false);
        // The test expects DataService to sign in with these saved credentials.
        SPUtils.put(app, "zidongdenglu_name", phone);
        SPUtils.put(app, "zidongdenglu_pwd", MD5Util.getMD5Str("secret1"));
        Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        await(() -> DemoHXSDKHelper.getInstance().isLogined());
        // The chat user is the server user id, not the phone number.
        assertEquals(server().accounts.byPhone(phone).id, EMChatManager.getInstance().getCurrentUser());

        MyApp.getInstance().logout(null);
        // No await here: logout must end the chat session before it returns.
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
    }

    @Test
    public void messageCentreListsContactsByDemandOpensChatAndDeletes() {
        Accounts.User user = login();
        String demandId = demand(user).id;
        // Two groups share demandId and one belongs to d-other, so the centre shows two demands,
        // the first of them with two contacts.
        String groupId = server().chatGroups.group(user.id, "cm01", demandId, "房贷需求");
        server().chatGroups.group(user.id, "cm02", demandId, "房贷需求");
        server().chatGroups.group(user.id, "cm03", "d-other", "车贷需求");
        Activity centre = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        // The adapter stays null until the fragment's data has loaded, so the test waits on it.
        await(() -> ContactlistFragment.getInstance().adapter != null);
        ProjectAdapter projects = ContactlistFragment.getInstance().adapter;
        assertEquals(2, projects.getCount());
        ListView outer = (ListView) centre.findViewById(R.id.contact_list);
        View demand = projects.getView(0, null, outer);
        assertEquals("房贷需求", ((TextView) demand.findViewById(R.id.project_text)).getText().toString());

        // Clicking a demand expands it: currentPosition becomes 0 and the parent of the contact
        // list becomes visible.
        demand.findViewById(R.id.project_item).performClick();
        assertEquals(0, projects.currentPosition);
        // The row is built again after the click so that it reflects the expanded state.
        ListView contacts = (ListView) projects.getView(0, null, outer).findViewById(R.id.project_list);
        assertEquals(View.VISIBLE, ((View) contacts.getParent()).getVisibility());
        assertEquals(2, contacts.getAdapter().getCount());
        View contact = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("王建国", ((TextView) contact.findViewById(R.id.contact_name)).getText().toString());
        contact.performClick();
        // getNextStartedActivity consumes the intent, so later checks see only newer starts.
        Intent chat = shadowOf(centre).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("groupId"));
        assertEquals(demandId, chat.getStringExtra("demandId"));
        assertEquals("王建国", chat.getStringExtra("nickname"));

        // loading_more asks for another manager; the server adds a group, taking the count from 3
        // to 4, and the toast confirms it.
        demand.findViewById(R.id.loading_more).performClick();
        await(() -> "一名信贷经理正在火速赶来".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server().chatGroups.groupsOf(user.id).size());

        contact.performLongClick();
        // The dialog's second button confirms the delete; the list reloads with a new adapter in
        // place of projects, and one group is gone, taking the count from 4 to 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two).performClick();
        await(() -> ContactlistFragment.getInstance().adapter != projects);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server().chatGroups.groupsOf(user.id).size());

        centre.findViewById(R.id.chat_main_xiaomishu).performClick();
        assertEquals(XiaomishuActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secretaryShowsSystemMessageDotAndOpensItsChats() {
        login();
        // Idling runs the posted delivery, after which the app must have set isSysRedShow.
        EMChatServer.deliver("10banks_sys", "您的需求已发布");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApp.isSysRedShow);
        Activity secretary = Robolectric.buildActivity(XiaomishuActivity.class).setup().get();
        assertEquals(View.VISIBLE, secretary.findViewById(R.id.unread_sys).getVisibility());

        secretary.findViewById(R.id.system_message).performClick();
        // Opening the system messages clears the flag and hides the dot as INVISIBLE, not GONE.
        assertFalse(MyApp.isSysRedShow);
        assertEquals(View.INVISIBLE, secretary.findViewById(R.id.unread_sys).getVisibility());
        Intent sys = shadowOf(secretary).getNextStartedActivity();
        assertEquals("10banks_sys", sys.getStringExtra("userId"));
        Activity chat = Robolectric.buildActivity(ChatActivity.class, sys).setup().get();
        assertEquals("您的需求已发布", row((ListView) chat.findViewById(R.id.chat_list), 0));
        // The system chat has no input bar.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_input_bar).getVisibility());

        secretary.findViewById(R.id.online_service).performClick();
        assertEquals("10banks_server", shadowOf(secretary).getNextStartedActivity().getStringExtra("userId"));
        secretary.findViewById(R.id.QuestionAndAnswer).performClick();
        Intent qa = shadowOf(secretary).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), qa.getComponent().getClassName());
        assertEquals(1, qa.getIntExtra("type", 0));
    }

    @Test
    public void groupChatSendsStoredMessageOnceThenTypedTextAndShowsReplies() {
        login();
        // Stored under prifer_message and sent as the first group message because of
        // send_default_message.
        SPUtils.put(app, "prifer_message", "您好，我想了解这笔贷款");
        Intent intent = new Intent(app, ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", "g-chat")
                .putExtra("demandId", "d9").putExtra("demandName", "经营贷需求")
                .putExtra("send_default_message", "send_default_message");
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals("您好，我想了解这笔贷款", row(list, 0));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("利率多少？");
        chat.findViewById(R.id.chat_send).performClick();
        // A reply from member m1 in group g-chat; after idling the rows are the stored text, the
        // typed text and the reply.
        EMChatServer.deliver("m1", "g-chat", "年化6%");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("利率多少？", row(list, 1));
        assertEquals("年化6%", row(list, 2));

        // Reopening with the same intent still shows three rows, so the stored message is not sent
        // a second time.
        Activity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals(3, ((ListView) again.findViewById(R.id.chat_list)).getAdapter().getCount());
        again.findViewById(R.id.chat_demand_detail).performClick();
        Intent detail = shadowOf(again).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d9", detail.getStringExtra("demandId"));
    }

    @Test
    public void demandDetailPopupShowsTheDemandAndCloses() {
        Demands.Demand d = demand(login());
        Activity popup = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra("demandId", d.id)).setup().get();
        // The demand loads asynchronously; waiting for the title text avoids reading views that
        // are still empty.
        await(() -> ((TextView) popup.findViewById(R.id.pro_detail_fangdai)).getText().length() > 0);
        // The expected texts follow from the demand() params: money 50, a six-month term, and
        // hasCar=1 as the first tag.
        assertEquals("50万经营周转", ((TextView) popup.findViewById(R.id.pro_detail_fangdai)).getText().toString());
        assertEquals("需求编号:" + d.code, ((TextView) popup.findViewById(R.id.pro_detail_xqCode)).getText().toString());
        assertEquals("期限:6个月", ((TextView) popup.findViewById(R.id.pro_detail_year)).getText().toString());
        GridView tags = (GridView) popup.findViewById(R.id.pro_det_gv);
        assertEquals("有车", tags.getAdapter().getItem(0));
        popup.findViewById(R.id.pro_detai_close).performClick();
        assertTrue(popup.isFinishing());

        // Without a demandId extra the popup shows a toast and finishes at once.
        Activity none = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
        assertEquals("获取贷款需求ID失败", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void questionAndAnswerStartsFromTheManifest() {
        Intent intent = new Intent().setClassName(app, QuestionAndAnswer.class.getName());
        // A non-empty query result shows that QuestionAndAnswer is declared in the manifest.
        assertTrue(app.getPackageManager().queryIntentActivities(intent, 0).size() > 0);
        Activity qa = Robolectric.buildActivity(QuestionAndAnswer.class, intent).setup().get();
        // paddingleft acts as the back button.
        qa.findViewById(R.id.paddingleft).performClick();
        assertTrue(qa.isFinishing());
    }

    @Test
    public void callReceiverTakesIncomingCallOnlyWhileChatIsLoggedIn() {
        final int[] heard = {0};
        BroadcastReceiver later = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        };
        IntentFilter filter = new IntentFilter(EMChatServer.INCOMING_CALL_ACTION);
        // A priority of -1 puts this receiver after default-priority ones for an ordered
        // broadcast, so it hears the call only if the app's receiver lets it through.
        filter.setPriority(-1);
        app.registerReceiver(later, filter, Context.RECEIVER_NOT_EXPORTED);

        login();
        EMChatServer.call("m1", "voice");
        shadowOf(Looper.getMainLooper()).idle();
        // While the user is logged in, the app's receiver takes the call and later hears nothing.
        assertEquals(0, heard[0]);

        MyApp.getInstance().logout(null);
        EMChatServer.call("m1", "voice");
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the call reaches later exactly once.
        assertEquals(1, heard[0]);
        app.unregisterReceiver(later);
    }
}
