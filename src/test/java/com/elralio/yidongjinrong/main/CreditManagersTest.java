/*
 * Drives the credit-manager and product screens under Robolectric against the LenderServer from
 * TestSupport. Each test opens activities through real Intents, then checks their views, toasts
 * and next started activity, and checks the server's own records. setUp registers a fresh user,
 * binds a token to it on the server and writes the same token and login flags to LocalDbApi, so
 * every request the app sends belongs to that user. Tests that replace a server endpoint keep the
 * original from TestSupport.endpoint and put it back in a finally block, so the replacement does
 * not outlive the test. The demand helper seeds loan demands by posting straight to the server.
 */
package com.elralio.yidongjinrong.main;

import static com.elralio.yidongjinrong.TestSupport.await;
import static com.elralio.yidongjinrong.TestSupport.endpoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.chat.ChatActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.main.activity.CreateDemandActivity;
import com.elralio.yidongjinrong.main.activity.CreditManagerDetailActivity;
import com.elralio.yidongjinrong.main.activity.MatchingTestActivity;
import com.elralio.yidongjinrong.main.activity.ProductDetailsActivity;
import com.elralio.yidongjinrong.main.activity.SelectDemandActivity;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult.LoanDemandInfo;
import com.elralio.yidongjinrong.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lenderserver.Accounts;
import lenderserver.LenderServer;
import lenderserver.Reply;

/** Credit managers and products: profile, collect, match test, chat from a card, product details. */
@RunWith(RobolectricTestRunner.class)
public class CreditManagersTest {
    /**
     * Tests read this server's accounts, collections, chatGroups and catalog to check what the app
     * sent and to compute expected values.
     */
    private final LenderServer server = TestSupport.server();
    private Accounts.User user;
    private String token;

    @Before
    public void setUp() {
        // System.nanoTime makes the name unique, so each test starts with a user that has no
        // collections, demands or chat groups.
        user = server.accounts.addUser("managers-" + System.nanoTime(), "x", false);
        token = "managers-" + user.id;
        // The token only authenticates once bind maps it to the user's id; the same string is then
        // stored as accessToken so the app sends it.
        server.bind(token, user.id);
        LocalDbApi.update("accessToken", token);
        LocalDbApi.update("isLogin", true);
        LocalDbApi.update("userid", user.id);
        LocalDbApi.update("name", "我");
        // AppUtils holds the current demand in static fields that outlive a test, so they are
        // cleared to keep one test's choice out of the next.
        AppUtils.currentLoanDemandId = "";
        AppUtils.currentLoanDemandName = "";
    }

    @Test
    public void profileShowsTheManagerAndARowOpensItsProduct() {
        // open takes extras as key/value pairs: userId cm01 selects a seeded manager and photo
        // supplies an avatar path.
        Activity a = open(CreditManagerDetailActivity.class, "userId", "cm01", "photo", "/userfiles/managers/m1.png");
        // The profile arrives asynchronously, so await polls until the name shows before any other
        // view is read.
        await(() -> "王建国".equals(text(a, R.id.tv_name)));
        assertEquals("机构名称：中国工商银行北京朝阳区支行", text(a, R.id.tv_organization_name));
        assertEquals("银行认证", text(a, R.id.tv_bank_certification));
        // The four stat views are joined with | so one assertion covers them. The second figure is
        // the server's collector count for cm01 rather than a fixed number, because it depends on
        // collections already recorded there.
        assertEquals("60|" + server.collections.collectors("manager", "cm01") + "|0|2", text(a, R.id.tv_integration)
                + "|" + text(a, R.id.tv_attention_rate) + "|" + text(a, R.id.tv_deal_number) + "|" + text(a, R.id.tv_working_life));
        ListView list = a.findViewById(R.id.listview);
        // Header and footer views are subtracted so only product rows are counted, as rows() does.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // getView and performItemClick both use adapter position 2, which counts header views, so
        // the row checked is the row clicked.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("工银经营快贷|10~300万|5.0%~7.2%|个体户/小微企业", text(row, R.id.tv_loan_term) + "|"
                + text(row, R.id.tv_limit) + "|" + text(row, R.id.tv_interest_rates) + "|" + text(row, R.id.tv_identity));
        list.performItemClick(row, 2, 2);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Product p02 opens with from=productDetails, the same extra the product-details test uses
        // to get the layout without manager cards.
        assertEquals("p02|productDetails", next.getStringExtra("productId") + "|" + next.getStringExtra("from"));
    }

    @Test
    public void collectAsksToLogInThenTogglesTheManager() {
        // Logged out first, so the collect tap must lead to LoginActivity instead of a request.
        LocalDbApi.update("isLogin", false);
        Activity a = open(CreditManagerDetailActivity.class, "userId", "cm02");
        // The layout already says 收藏: wait for the profile (it carries the id that collect sends).
        await(() -> "李晓明".equals(text(a, R.id.tv_name)));
        assertEquals("收藏", text(a, R.id.tv_collect));
        a.findViewById(R.id.tv_collect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The same activity collects on its next tap once the flag is set, so isLogin is read at
        // tap time.
        LocalDbApi.update("isLogin", true);
        a.findViewById(R.id.tv_collect).performClick();
        await(() -> "已收藏".equals(text(a, R.id.tv_collect)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Checked on the server as well as in the label: collectId is non-null while the
        // collection exists and null after the second tap removes it.
        assertNotNull(server.collections.collectId(user.id, "manager", "cm02"));
        a.findViewById(R.id.tv_collect).performClick();
        await(() -> "收藏".equals(text(a, R.id.tv_collect)));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.collections.collectId(user.id, "manager", "cm02"));
    }

    @Test
    public void matchTestPicksOneOfMyDemands() throws Exception {
        // This user has no demands yet, so the screen toasts, finishes itself and starts
        // CreateDemandActivity.
        Intent select = new Intent(RuntimeEnvironment.getApplication(), SelectDemandActivity.class)
                .putExtra("creditManagerId", "cm01").putExtra("name", "王建国");
        Activity none = Robolectric.buildActivity(SelectDemandActivity.class, select).setup().get();
        // isFinishing turns true only after the empty demand list comes back, hence the await.
        await(() -> none.isFinishing());
        assertEquals("您还未发布需求，请先创建需求", ShadowToast.getTextOfLatestToast());
        assertEquals(CreateDemandActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());

        // Seeds one personal demand (identity id1, amount 20, term ll12); its demandId is what the
        // match test must receive.
        String demandId = demand("id1", "gc1", "pu1", "20", "ll12");
        Activity profile = open(CreditManagerDetailActivity.class, "userId", "cm01");
        await(() -> "王建国".equals(text(profile, R.id.tv_name)));
        profile.findViewById(R.id.tv_matching_test).performClick();
        // started polls until an activity is started, for taps that start it only after an
        // asynchronous step.
        Intent next = started(profile);
        assertEquals("cm01|王建国", next.getStringExtra("creditManagerId") + "|" + next.getStringExtra("name"));

        Activity s = Robolectric.buildActivity(SelectDemandActivity.class, next).setup().get();
        ListView list = s.findViewById(R.id.listview);
        // The count includes header and footer, so more than two items means the one demand row
        // has loaded.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        s.findViewById(R.id.ivRightBtn).performClick();
        // Confirming before any row is chosen must be refused with a toast.
        assertEquals("请选择需求", ShadowToast.getTextOfLatestToast());
        // Choosing is done by clicking main_content inside the row view at adapter position 1, not
        // by performItemClick on the list.
        list.getAdapter().getView(1, null, list).findViewById(R.id.main_content).performClick();
        s.findViewById(R.id.ivRightBtn).performClick();
        Intent test = shadowOf(s).getNextStartedActivity();
        assertEquals(MatchingTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(demandId + "|cm01", test.getStringExtra("demandId") + "|" + test.getStringExtra("creditManagerId"));
    }

    @Test
    public void aRecycledRowKeepsTheChosenDemand() throws Exception {
        // Two demands, so there are two rows whose views can be swapped.
        demand("id1", "gc1", "pu1", "20", "ll12");
        demand("id3", "gc2", "pu2", "300", "ll24");
        Activity s = open(SelectDemandActivity.class, "creditManagerId", "cm01", "name", "王建国");
        ListView list = s.findViewById(R.id.listview);
        // More than three items means both rows are there besides header and footer.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        int first = list.getHeaderViewsCount();
        // The second row's view is built before the first row is chosen, so it carries the
        // unchosen state into the reuse below.
        View second = list.getAdapter().getView(first + 1, null, list);
        list.getAdapter().getView(first, null, list).findViewById(R.id.main_content).performClick();
        // scrolling hands the second row's view to the chosen first row
        list.getAdapter().getView(first, second, list);
        s.findViewById(R.id.ivRightBtn).performClick();
        // The demand sent must be the one at position first, read from the list's own item, even
        // though its view was rebuilt from another row's view.
        assertEquals(((LoanDemandInfo) list.getItemAtPosition(first)).demandId,
                shadowOf(s).getNextStartedActivity().getStringExtra("demandId"));
    }

    @Test
    public void matchingTestShowsStarsAndTheChatOrSaysNotSuitable() throws Exception {
        String good = demand("id1", "gc1", "pu1", "20", "ll12");
        // good fits cm01 fully, so the rating shows 5 stars and the state image opens the chat.
        Activity m = open(MatchingTestActivity.class, "creditManagerId", "cm01", "name", "王建国", "demandId", good);
        await(() -> "匹配度".equals(text(m, R.id.tv_matching_state)));
        assertEquals(5f, ((RatingBar) m.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        m.findViewById(R.id.img_state).performClick();
        Intent chat = shadowOf(m).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The groupId must equal the one the server's chatGroups gives for this user, manager and
        // demand, so both sides use the same group.
        assertEquals(server.chatGroups.group(user.id, "cm01", good, null), chat.getStringExtra("groupId"));
        assertEquals("王建国|" + good, chat.getStringExtra("nickname") + "|" + chat.getStringExtra("demandId"));

        // Same identity but a different guarantee, purpose, amount and term. cm01 rates this
        // demand unsuitable: the rating bar hides and the state image closes the screen.
        String poor = demand("id1", "gc3", "pu2", "2000", "ll60");
        Activity n = open(MatchingTestActivity.class, "creditManagerId", "cm01", "name", "王建国", "demandId", poor);
        await(() -> "他好像不太适合你，换个人试试吧！".equals(text(n, R.id.tv_matching_state)));
        assertEquals(View.GONE, n.findViewById(R.id.ratingBar).getVisibility());
        n.findViewById(R.id.img_state).performClick();
        assertTrue(n.isFinishing());
    }

    @Test
    public void chatFromAProductsManagerCardOpensTheGroup() {
        // from=machTitle turns the matching-test button into a chat button with no demand, so the
        // group is looked up with an empty demand id.
        Activity a = open(CreditManagerDetailActivity.class, "userId", "cm04", "from", "machTitle");
        assertEquals("聊天", text(a, R.id.tv_matching_test));
        a.findViewById(R.id.tv_matching_test).performClick();
        Intent chat = started(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(server.chatGroups.group(user.id, "cm04", "", null), chat.getStringExtra("groupId"));

        // For an unknown manager id the profile load fails, and a later chat tap only toasts and
        // starts nothing.
        Activity gone = open(CreditManagerDetailActivity.class, "userId", "nobody", "from", "machTitle");
        // The profile's own error toast comes first, so it can't land after the chat's.
        await(() -> "信贷经理不存在".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.tv_matching_test).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("暂不在线"));
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void productDetailsCollectsAndAMatchedProductListsItsManagers() {
        // With from=productDetails the details show and the manager card strip
        // (mColumnHorizontalScrollView) stays hidden.
        Activity p = open(ProductDetailsActivity.class, "productId", "p01", "from", "productDetails");
        await(() -> "工银融e借".equals(text(p, R.id.tv_name)));
        assertEquals("1~30万|4.35%~6.5%|3天|个人消费/装修/教育", text(p, R.id.tv_requireMoney) + "|"
                + text(p, R.id.tv_rate) + "|" + text(p, R.id.tv_loanTime) + "|" + text(p, R.id.tv_purpose));
        assertEquals("身份证\n收入证明\n银行流水", text(p, R.id.listview_documents));
        assertEquals(View.GONE, p.findViewById(R.id.mColumnHorizontalScrollView).getVisibility());
        // On this screen share_img acts as the collect button; success is checked both by toast
        // and on the server.
        p.findViewById(R.id.share_img).performClick();
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.collections.collectId(user.id, "product", "p01"));

        // Without from, the screen adds the product's managers as cards to mRadioGroup_content (6
        // for p01) and hides linear_rate.
        Activity q = open(ProductDetailsActivity.class, "productId", "p01");
        ViewGroup cards = q.findViewById(R.id.mRadioGroup_content);
        await(() -> cards.getChildCount() == 6);
        assertEquals(View.GONE, q.findViewById(R.id.linear_rate).getVisibility());
        assertEquals("王建国|4.35%~6.5%", text(cards.getChildAt(0), R.id.tv_name) + "|" + text(cards.getChildAt(0), R.id.tv_rate1));
        // The second card opens manager cm04 with from=machTitle, the value that turns the
        // profile's button into chat.
        cards.getChildAt(1).findViewById(R.id.main_content).performClick();
        Intent next = shadowOf(q).getNextStartedActivity();
        assertEquals(CreditManagerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cm04|machTitle", next.getStringExtra("userId") + "|" + next.getStringExtra("from"));
    }

    @Test
    public void aMatchedProductWithoutAPurposeShowsTheRestAndItsManagers() {
        // Removes purposeName from the map the catalog returns for p01, so the app receives the
        // product without it; the finally block puts the value back so later tests see p01 whole.
        Map<String, Object> p = server.catalog.product("p01");
        Object purpose = p.remove("purposeName");
        try {
            Activity q = open(ProductDetailsActivity.class, "productId", "p01");
            ViewGroup cards = q.findViewById(R.id.mRadioGroup_content);
            await(() -> cards.getChildCount() == 6);
            // The purpose view is empty, which makes the joined string start with |, while
            // guarantee and documents still show.
            assertEquals("|信用（无担保）|身份证\n收入证明\n银行流水", text(q, R.id.tv_purpose) + "|"
                    + text(q, R.id.tv_guarantee) + "|" + text(q, R.id.listview_documents));
        } finally {
            p.put("purposeName", purpose);
        }
    }

    @Test
    public void loadMoreAfterAFailedPageNeitherCrashesNorSkipsAPage() throws Exception {
        // For an unknown manager the first page fails, and load-more must then report no more data
        // instead of crashing.
        Activity gone = open(CreditManagerDetailActivity.class, "userId", "nobody");
        await(() -> "信贷经理不存在".equals(ShadowToast.getTextOfLatestToast()));
        footer(gone).performClick();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // a manager with 30 products: page 2 fails, the next load-more asks for page 2 again
        List<Integer> pages = new CopyOnWriteArrayList<>();
        // fail is a one-element array so the lambda can read a flag the test flips between taps.
        boolean[] fail = {false};
        String path = "/api/c/creditManager/detail";
        LenderServer.Endpoint own = endpoint(path);
        server.on(path, call -> {
            // Records every requested pageNo, counting 1 when absent. The list is read by the test
            // while the handler adds to it, which CopyOnWriteArrayList allows without locking.
            pages.add(call.getInt("pageNo", 1));
            if (fail[0]) {
                return Reply.error(1003, "服务器忙");
            }
            // Delegates to the original handler, then sets total to 30 so the app expects a second
            // page.
            Map<String, Object> reply = (Map<String, Object>) own.handle(call);
            ((Map<String, Object>) reply.get("data")).put("total", 30);
            return reply;
        });
        try {
            Activity a = open(CreditManagerDetailActivity.class, "userId", "cm01");
            await(() -> "王建国".equals(text(a, R.id.tv_name)));
            fail[0] = true;
            footer(a).performClick();
            await(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
            fail[0] = false;
            footer(a).performClick();
            await(() -> pages.size() == 3);
            // The expected pages are 1, then the failed 2, then 2 again: a failed page must not
            // advance the page counter.
            assertEquals("[1, 2, 2]", pages.toString());
        } finally {
            server.on(path, own);
        }

        // my demands: the first page fails, then (11 demands) page 2 fails
        String demands = "/api/c/loanDemands";
        LenderServer.Endpoint mine = endpoint(demands);
        // The same flag lets the test fail and restore the demand list between taps.
        server.on(demands, call -> fail[0] ? Reply.error(1003, "服务器忙") : mine.handle(call));
        try {
            fail[0] = true;
            // Cleared so the awaited toast can only come from this failure.
            ShadowToast.reset();
            Activity none = open(SelectDemandActivity.class, "creditManagerId", "cm01");
            await(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
            footer(none).performClick();
            // After a failed first page, load-more reports that there are no more demands.
            assertEquals("没有更多需求了", ShadowToast.getTextOfLatestToast());
            fail[0] = false;
            // Eleven demands give 10 rows on page 1 and 1 on page 2, which the row counts below
            // rely on.
            for (int i = 0; i < 11; i++) {
                demand("id1", "gc1", "pu1", "20", "ll12");
            }
            Activity s = open(SelectDemandActivity.class, "creditManagerId", "cm01");
            ListView list = s.findViewById(R.id.listview);
            await(() -> rows(list) == 10);
            fail[0] = true;
            ShadowToast.reset();
            footer(s).performClick();
            await(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
            fail[0] = false;
            footer(s).performClick();
            // The retried page 2 adds the eleventh row.
            await(() -> rows(list) == 11);
        } finally {
            server.on(demands, mine);
        }
    }

    /** The list's load-more footer, there before the list has an adapter. */
    private static View footer(Activity a) throws Exception {
        // footerText is a private field of Pull2RefreshListView, read by reflection so the footer
        // is reachable while getAdapter is still null.
        Field f = Pull2RefreshListView.class.getDeclaredField("footerText");
        f.setAccessible(true);
        return (View) f.get(a.findViewById(R.id.listview));
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Activity open(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras must come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs create, start, postCreate, resume and visible, so the activity is live and
        // its first requests have been started when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the assignment inside the
        // condition keeps the one that ended the wait.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Publishes a demand of the test's user on the stand-in; its id. */
    private String demand(String identity, String guarantee, String purpose, String money, String term) throws Exception {
        // status=2 and type=1 match what LoanDemandsTest.createDemand sends for a published
        // demand; the amount is URL-encoded.
        String body = "accessToken=" + token + "&user.id=" + user.id + "&status=2&type=1&identity.id=" + identity
                + "&guaranteeCondition.id=" + guarantee + "&purpose.id=" + purpose + "&requireMoney="
                + URLEncoder.encode(money, StandardCharsets.UTF_8) + "&loanLimit.id=" + term;
        // setDoOutput together with writing the body makes this a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/api/c/loanDemand").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream completes the request; the new demand is the first row of
        // data.rows in the reply.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getString("demandId");
    }
}
