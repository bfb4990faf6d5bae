/*
 * Robolectric tests that drive the "mine" screens against the LenderServer from TestSupport. Each
 * test seeds data with an HTTP post carrying the test's token, builds an activity, and uses await
 * to poll until the asynchronous list load lands. It then clicks rows, buttons and dialogs and
 * checks started intents, toasts, empty-state text and the server's stored status. setUp makes a
 * fresh user per test and stores its token in LocalDbApi, so the screens and post act as the same
 * user. The rows and row helpers skip header views, so index 0 is always the first data row.
 */
package com.elralio.yidongjinrong.mine;

import static com.elralio.yidongjinrong.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.main.activity.BankLoanActivity;
import com.elralio.yidongjinrong.main.activity.CreateDemandActivity;
import com.elralio.yidongjinrong.main.activity.CreditManagerDetailActivity;
import com.elralio.yidongjinrong.main.activity.DemandDetailActivity;
import com.elralio.yidongjinrong.main.activity.InvestorDetailsActivity;
import com.elralio.yidongjinrong.main.activity.ProductDetailsActivity;
import com.elralio.yidongjinrong.mine.activity.CollectActivity;
import com.elralio.yidongjinrong.mine.activity.MyAngelInvestorActivity;
import com.elralio.yidongjinrong.mine.activity.MyCollectProductsActivity;
import com.elralio.yidongjinrong.mine.activity.MyCreditManagerActivity;
import com.elralio.yidongjinrong.mine.activity.MyEquityProjectsActivity;
import com.elralio.yidongjinrong.mine.activity.MyLoanDemandActivity;
import com.elralio.yidongjinrong.mine.activity.MyStrategyActivity;
import com.elralio.yidongjinrong.mine.adapter.MyCreditManagerAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult.LoanDemandInfo;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;
import com.elralio.yidongjinrong.net.bean.ManagerListResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import lenderserver.Accounts;
import lenderserver.LenderServer;

/** My loan demands and my collections, as reached from my page. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionsTest {
    /**
     * Tests stay apart through the unique user made in setUp, so seeded demands and collections
     * belong only to that user.
     */
    private final LenderServer server = TestSupport.server();
    private Accounts.User user;
    private String token;

    @Before
    public void setUp() {
        // The nanoTime suffix keeps each account name unique, so addUser never sees a name twice
        // across tests.
        user = server.accounts.addUser("mine-" + System.nanoTime(), "x", false);
        token = "mine-" + user.id;
        // Binding the token to the user makes both post and the app's own requests act as this
        // user.
        server.bind(token, user.id);
        // These values are written before any activity is built, because the screens read the
        // access token, login flag and user id while they load.
        LocalDbApi.update("accessToken", token);
        LocalDbApi.update("isLogin", true);
        LocalDbApi.update("userid", user.id);
    }

    @Test
    public void myDemandsOpenCancelAndReRelease() throws Exception {
        // The demand id is read from data.rows[0] of the create reply; later asserts compare
        // against it.
        String first = post("/api/c/loanDemand", "user.id=" + user.id
                + "&identity.id=id1&guaranteeCondition.id=gc1&purpose.id=pu1&requireMoney=20&loanLimit.id=ll12")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getString("demandId");
        Activity a = Robolectric.buildActivity(MyLoanDemandActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The screen loads from the server asynchronously, so the list may still be empty right
        // after setup.
        await(() -> rows(list) == 1);
        View row = row(list, 0);
        // requireMoney=20 and identity id1 show as the amount and identity labels, with state at
        // its published value.
        assertEquals("已发布|20万|个人", text(row, R.id.tv_state) + "|" + text(row, R.id.tv_limit) + "|" + text(row, R.id.tv_identity));
        // The clicked view comes from row(list, 0); position and id 1 must resolve to that first
        // demand, whose id the detail intent carries.
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DemandDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getStringExtra("demandId"));
        // a swipe uncovers the row's actions; a tap on the open row covers them, on the closed row opens it
        ViewGroup shown = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        View surface = shown.getChildAt(1);
        // A leftward swipe from near the right edge to x=10 should slide the surface until its
        // right edge meets the actions' left edge, within 1 pixel.
        drag(list, shown, list.getWidth() - 10, 10);
        assertEquals(shown.getChildAt(0).getLeft(), surface.getX() + surface.getWidth(), 1);
        // Equal start and end points make a tap; on an open row it only closes the row, so
        // translation returns to 0 and nothing starts.
        drag(list, shown, 100, 100);
        assertEquals(0, surface.getTranslationX(), 0);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // The same tap on the now-closed row opens the demand detail.
        drag(list, shown, 100, 100);
        assertEquals(first, shadowOf(a).getNextStartedActivity().getStringExtra("demandId"));

        row.findViewById(R.id.linear_cancel_reCalling_top).performClick();
        // tv_dialog_two is the confirming button of the dialog the cancel tap raises.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two).performClick();
        // The server status, the reloaded list and the row's state label all change
        // asynchronously, so all three are awaited together. After a cancel the server stores
        // status "3".
        await(() -> "3".equals(server.demands.demand(first).status) && rows(list) == 1
                && "已取消".equals(text(row(list, 0), R.id.tv_state)));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

        // On a cancelled row the same button re-releases the demand; started waits because the
        // bank-loan screen opens only after the server replies.
        row(list, 0).findViewById(R.id.linear_cancel_reCalling_top).performClick();
        Intent bank = started(a);
        assertEquals(BankLoanActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals(first, ((LoanDemandInfo) bank.getSerializableExtra("listModel")).demandId);
        // Re-releasing moves the stored status to "2".
        assertEquals("2|重新喊单成功", server.demands.demand(first).status + "|" + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteLeavesTheEmptyStateAndNewOpensCreateDemand() throws Exception {
        String id = post("/api/c/loanDemand", "user.id=" + user.id
                + "&identity.id=id2&guaranteeCondition.id=gc2&purpose.id=pu2&requireMoney=80&loanLimit.id=ll24")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getString("demandId");
        // Emptying the purpose list means the check at the end proves that opening create-demand
        // refilled it.
        GetDictionaryDataUtils.getinstance().setPurposeList(new ArrayList<>());
        Activity a = Robolectric.buildActivity(MyLoanDemandActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        await(() -> rows(list) == 1);
        // Deleting sets server status "4" and leaves no data rows, so the empty-state layout and
        // its message must show.
        row(list, 0).findViewById(R.id.linear_delete_top).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", server.demands.demand(id).status);
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_not_none).getVisibility());
        assertEquals("您还没有银行贷款需求，快去发布一个吧！", text(a, R.id.net_none_text));

        a.findViewById(R.id.linear_xinzeng).performClick();
        assertEquals(CreateDemandActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(GetDictionaryDataUtils.getinstance().getPurposeList().size() > 0);
    }

    @Test
    public void collectMenuOpensItsThreeLists() {
        // The collect menu is a local list with no header, so adapter positions 0 to 2 map
        // straight to the three targets.
        Activity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        Class<?>[] targets = {MyCreditManagerActivity.class, MyStrategyActivity.class, MyCollectProductsActivity.class};
        String[] labels = {"收藏信贷经理列表", "收藏攻略", "收藏产品"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(labels[i], text(row, R.id.tv_label));
            list.performItemClick(row, i, i);
            assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void collectedManagersOpenAndUncollect() throws Exception {
        // The collection is made by the test's user through its token, so the screen's list holds
        // only cm03.
        post("/api/c/collect/addCollectManager", "userId=cm03");
        // The from and title extras put the shared manager screen into its collected-managers
        // mode.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyCreditManagerActivity.class)
                .putExtra("from", "MyCreditManager").putExtra("title", "我收藏的信贷经理");
        Activity a = Robolectric.buildActivity(MyCreditManagerActivity.class, in).setup().get();
        ListView list = a.findViewById(R.id.listview);
        await(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("张丽|招商银行北京朝阳区支行", text(row, R.id.tv_credit_name) + "|" + text(row, R.id.tv_credit_jobs));
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreditManagerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cm03", next.getStringExtra("userId"));
        uncollect(a, list, "您还没有收藏信贷经理");
    }

    @Test
    public void comingBackAfterLoadMoreListsEachManagerOnce() throws Exception {
        // String.format with %02d gives ids cm01 to cm11, one more than the first page of 10.
        for (int i = 1; i <= 11; i++) {
            post("/api/c/collect/addCollectManager", String.format("userId=cm%02d", i));
        }
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyCreditManagerActivity.class).putExtra("title", "");
        ActivityController<MyCreditManagerActivity> c = Robolectric.buildActivity(MyCreditManagerActivity.class, in).setup();
        ListView list = c.get().findViewById(R.id.listview);
        await(() -> rows(list) == 10);
        loadMore(list);
        await(() -> rows(list) == 11);
        // Pause and resume reloads from the first page, so the count must fall back to 10 instead
        // of appending the 10 again on top of the 11.
        c.pause().resume();
        await(() -> rows(list) == 10);
    }

    @Test
    public void aLateAvatarReadLeavesARecycledManagerRowAlone() throws Exception {
        ManagerListResult.ManagerList uncached = new ManagerListResult.ManagerList();
        ManagerListResult.ManagerList cached = new ManagerListResult.ManagerList();
        // The nanoTime names keep each photo path new. Only the cached one is written to
        // AVATAR_PATH, under its path with the "/userfiles" prefix removed.
        uncached.photo = "/userfiles/none-" + System.nanoTime() + ".jpg";
        cached.photo = "/userfiles/cached-" + System.nanoTime() + ".jpg";
        AppUtils.saveBitmapToFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                StaticField.AVATAR_PATH + cached.photo.substring("/userfiles".length()));
        // A plain Activity is enough as the adapter's host here; no screen logic is involved.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyCreditManagerAdapter adapter = new MyCreditManagerAdapter(a, Arrays.asList(uncached, cached), a);
        ListView list = new ListView(a);
        // the row bound to the uncached manager is scrolled away and recycled for the cached one
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        ImageView avatar = row.findViewById(R.id.img_credit_head_portrait);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Idling 1600 ms lets any delayed avatar work for the uncached manager finish. The avatar
        // must still hold the same bitmap object it had before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertSame(shown, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }

    @Test
    public void collectedStrategiesOpenTheArticleAndUncollect() throws Exception {
        post("/api/collect/addCollectStrategy", "strategyId=s2");
        ActivityController<MyStrategyActivity> c = Robolectric.buildActivity(MyStrategyActivity.class).setup();
        Activity a = c.get();
        ListView list = a.findViewById(R.id.listview);
        await(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("抵押贷款和信用贷款怎么选", text(row, R.id.tv_title));
        // Strategy rows are clicked with position 1 and id 0, unlike the other screens.
        list.performItemClick(row, 1, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(3, web.getIntExtra("type", 0));
        assertEquals(ApiType.url + "/f/view-a9b3a5df8b2340c2980b90e72318cd83-s2.html", web.getStringExtra("link"));
        // The id extra is the server's collect id for this user and strategy, not the strategy id
        // s2.
        assertEquals(server.collections.collectId(user.id, "strategy", "s2"), web.getStringExtra("id"));
        uncollect(a, list, "您还没有收藏攻略");
        // collected again, then uncollected on its article: coming back shows no row under the message
        post("/api/collect/addCollectStrategy", "strategyId=s2");
        c.pause().resume();
        await(() -> rows(list) == 1);
        list.performItemClick(row(list, 0), 1, 0);
        // The article is built from the intent the list started, so the uncollect there uses the
        // extras checked above.
        Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get()
                .findViewById(R.id.bangbw_title_collection).performClick();
        await(() -> server.collections.collectsOf(user.id, "strategy").isEmpty());
        c.pause().resume();
        await(() -> rows(list) == 0);
    }

    @Test
    public void collectedProductsOpenTheProductAndUncollect() throws Exception {
        post("/api/c/collect/addCollectProduct", "productId=p05");
        Activity a = Robolectric.buildActivity(MyCollectProductsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        await(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("建行小微快贷|10万~200万|个体户/小微企业/公司|3年", text(row, R.id.tv_name) + "|"
                + text(row, R.id.tv_requireMoney) + "|" + text(row, R.id.tv_identity) + "|" + text(row, R.id.tv_yearTerm));
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The from value marks that the product details were opened from the collected products
        // list.
        assertEquals("p05|collect_productDetails", next.getStringExtra("productId") + "|" + next.getStringExtra("from"));
        uncollect(a, list, "您还没有收藏贷款产品");
    }

    @Test
    public void equityProjectsAndAngelInvestorsPageTheirLocalRows() {
        // These two screens page through locally generated rows with no server call, so no await
        // is needed.
        Activity e = Robolectric.buildActivity(MyEquityProjectsActivity.class).setup().get();
        ListView projects = e.findViewById(R.id.listview);
        assertEquals("条目0", text(row(projects, 0), R.id.tv_label));
        // One load-more brings the local list to 20 rows.
        loadMore(projects);
        assertEquals(20, rows(projects));

        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyAngelInvestorActivity.class)
                .putExtra("from", "MyAngelInvestor").putExtra("title", "我的天使投资人");
        Activity a = Robolectric.buildActivity(MyAngelInvestorActivity.class, in).setup().get();
        ListView investors = a.findViewById(R.id.listview);
        loadMore(investors);
        assertEquals(20, rows(investors));
        // Uncollecting an investor removes its row locally at once, 20 becoming 19.
        row(investors, 0).findViewById(R.id.tv_collect).performClick();
        assertEquals(19, rows(investors));
        investors.performItemClick(row(investors, 0), 1, 1);
        assertEquals(InvestorDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the first row's uncollect: the server forgets it, its message shows, the list is empty. */
    private void uncollect(Activity a, ListView list, String empty) {
        row(list, 0).findViewById(R.id.tv_collect_top).performClick();
        await(() -> rows(list) == 0);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(empty, text(a, R.id.net_none_text));
        // All three kinds are checked because each test's user collected only one kind, so the
        // same helper serves every collections screen.
        assertTrue(server.collections.collectsOf(user.id, "manager").isEmpty()
                && server.collections.collectsOf(user.id, "strategy").isEmpty()
                && server.collections.collectsOf(user.id, "product").isEmpty());
    }

    /** A finger across the row from x0 to x1 (a tap when they are equal). */
    private static void drag(ListView list, View row, float x0, float x1) {
        // 20 px below the row's top keeps every event inside the row.
        float y = row.getTop() + 20;
        // All four events share down time t and sit 10 ms apart; the midpoint move gives the list
        // a gradual drag rather than a jump.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0));
        // Idling 300 ms lets the row settle before translation and position are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The last adapter position is the footer; its first child is clicked as the load-more
     * control, so the footer must be a ViewGroup.
     */
    private static void loadMore(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    private static Intent started(Activity a) {
        // A one-slot array lets the lambda store the intent it polls for, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept the moment it appears.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The adapter's data rows, as row(...) reads them (a screen may empty them before it reloads). */
    private static int rows(ListView list) {
        // With headers or footers, ListView's adapter count includes them; for example 1 header,
        // 10 rows and 1 footer give 12, which this turns into 10. A null adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // The view is built fresh from a null convertView, so it is not the on-screen child; its
        // clicks still reach the adapter's listeners.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException when the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private JSONObject post(String path, String body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST to the server's base URL plus path.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
        c.setDoOutput(true);
        // The access token is put first so the server attributes the request to the test's user.
        c.getOutputStream().write(("accessToken=" + token + "&" + body).getBytes(StandardCharsets.UTF_8));
        // A non-2xx reply makes getInputStream throw, so a rejected seed fails the test there.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
