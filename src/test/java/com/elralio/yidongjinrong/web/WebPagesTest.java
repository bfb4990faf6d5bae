/*
 * Robolectric tests for the web-page activities, strategy collection, the interest calculator,
 * sharing and the shared widgets, run against a LenderServer reached over real HTTP. Robolectric's
 * WebView fetches nothing, so finishLoad downloads the last loaded URL itself, records it in the
 * history and hands the page title to the activity's WebChromeClient. follow plays a link tap
 * through the WebViewClient before doing the same. login registers a user, binds a token on the
 * server and writes the login state into LocalDbApi. Share outcomes are read from ShareSDK's
 * recorded shares and steered by the sharesdk.result system property, which tearDown clears.
 */
package com.elralio.yidongjinrong.web;

import static com.elralio.yidongjinrong.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.activities.WebViewActivity2;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.widgets.MyTextView;
import com.elralio.yidongjinrong.common.widgets.ShareDialog;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.activity.CreateDemandActivity;
import com.elralio.yidongjinrong.main.adapter.BankLoanAdapter;
import com.elralio.yidongjinrong.mine.activity.MyStrategyActivity;
import com.elralio.yidongjinrong.net.bean.MatchProductsResult;
import com.elralio.yidongjinrong.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import lenderserver.Accounts;
import lenderserver.Collections;
import lenderserver.LenderServer;
import lenderserver.Web;

/** Web pages, strategy articles, the interest calculator, sharing and the shared widgets. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * server.base is the root against which every page URL in these tests is built and checked.
     */
    private final LenderServer server = TestSupport.server();

    @After
    public void tearDown() {
        // Clearing the property keeps a cancel or error outcome set by one test from carrying into
        // later ones.
        System.clearProperty("sharesdk.result");
    }

    @Test
    public void pagesLoadFromTheServerAndBackGoesBackInsideThePage() throws Exception {
        // The user is logged out but still has a bound token: isLogin is false and userid is
        // empty.
        login(false);
        // Type 0 with a null URL opens the fixed help page.
        WebViewActivity a = open(WebViewActivity.class, 0, null);
        WebView web = a.findViewById(R.id.web_view);
        assertEquals(server.base + "/f/help", shadowOf(web).getLastLoadedUrl());
        String help = finishLoad(web);
        assertEquals("帮帮我", text(a, R.id.bangbw_title_name));
        assertEquals(View.GONE, a.findViewById(R.id.bangbw_title_share).getVisibility());

        // Follows the first strategy link inside the help HTML. firstLink fails the test if the
        // page has no such link.
        String article = server.base + firstLink(help, Collections.STRATEGY_PAGE);
        follow(web, article);
        assertEquals("攻略详情", text(a, R.id.bangbw_title_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bangbw_title_share).getVisibility());
        // The first back press steps back through the history that finishLoad pushed and returns
        // to help. With only help left, the second press finishes the activity.
        a.findViewById(R.id.bangbw_title_left).performClick();
        assertEquals(server.base + "/f/help", web.getUrl());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.bangbw_title_left).performClick();
        assertTrue(a.isFinishing());

        WebViewActivity qa = open(WebViewActivity.class, 1, null);
        assertEquals("常见问答", text(qa, R.id.bangbw_title_name));
        assertTrue(finishLoad(qa.findViewById(R.id.web_view)).contains("<title>常见问答</title>"));
        assertEquals(server.base + Web.QA_PAGE, shadowOf((WebView) qa.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The help page must also link to the Q&A page. The returned path is not needed.
        firstLink(help, Web.QA_PAGE);
    }

    @Test
    public void aStrategyArticleIsCollectedAndUncollected() throws Exception {
        login(false);
        WebViewActivity a = open(WebViewActivity.class, 2, server.base + Collections.STRATEGY_PAGE + "s2.html");
        finishLoad(a.findViewById(R.id.web_view));
        // While logged out, collecting opens a dialog whose second button sends the user to the
        // login screen.
        a.findViewById(R.id.bangbw_title_collection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A new user who is logged in, and an activity rebuilt so it reads the new login state.
        Accounts.User user = login(true);
        a = open(WebViewActivity.class, 2, server.base + Collections.STRATEGY_PAGE + "s2.html");
        finishLoad(a.findViewById(R.id.web_view));
        ImageView icon = a.findViewById(R.id.img_collection);
        assertEquals(R.drawable.shoucang, icon(icon));
        a.findViewById(R.id.bangbw_title_collection).performClick();
        // The collect request completes asynchronously, so the test waits for the success toast
        // before checking the icon.
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.img_collection_success, icon(icon));
        assertTrue(server.collections.collectId(user.id, "strategy", "s2") != null);

        Activity mine = Robolectric.buildActivity(MyStrategyActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.listview);
        // Waits until the async list holds at least one data row beyond the headers.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Position getHeaderViewsCount() is the first collected strategy.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        WebViewActivity collected = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals(server.base + Collections.STRATEGY_PAGE + "s2.html", shadowOf((WebView) collected.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(R.drawable.img_collection_success, icon(collected.findViewById(R.id.img_collection)));
        // Opened from the collection list, un-collecting both deletes the record and finishes the
        // screen.
        collected.findViewById(R.id.bangbw_title_collection).performClick();
        await(collected::isFinishing);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.collections.collectId(user.id, "strategy", "s2"));
    }

    @Test
    public void theInterestCalculatorKeepsItsOwnTitleBarRules() throws Exception {
        // A bare Activity serves as the BankLoanAdapter's context, as its third argument and as
        // the source of the started intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MatchProductsResult.MatchProducts row = new MatchProductsResult.MatchProducts();
        // These values feed the calculator query: money=50, year=36个月, minRate=4.35. maxRate is
        // never set and shows up as 0.
        row.loanLimite = "50";
        row.loanLimitName = "36个月";
        row.minRate = "4.35";
        List<MatchProductsResult.MatchProducts> rows = new ArrayList<>();
        rows.add(row);
        View item = new BankLoanAdapter(host, rows, host).getView(0, null, new ListView(host));
        item.findViewById(R.id.tv_state).performClick();
        WebViewActivity2 a = Robolectric.buildActivity(WebViewActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = a.findViewById(R.id.web_view);
        // getUrl keeps 个月 unencoded. Only get() percent-encodes it before the HTTP request.
        assertEquals(server.base + "/wx/InterestCalculator.html?money=50&year=36个月&minRate=4.35&maxRate=0", web.getUrl());
        assertEquals("利息计算", text(a, R.id.bangbw_title_name));
        assertTrue(finishLoad(web).contains("利息计算"));

        // A strategy link inside the calculator switches the title bar to article mode, with the
        // collect button visible.
        follow(web, server.base + Collections.STRATEGY_PAGE + "s1.html");
        assertEquals("攻略详情", text(a, R.id.bangbw_title_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bangbw_title_collection).getVisibility());
        // Back returns to the calculator page and hides the whole title bar again. A second back
        // finishes the activity.
        a.findViewById(R.id.bangbw_title_left).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.bangbw_title).getVisibility());
        assertTrue(web.getUrl().contains("/wx/InterestCalculator.html"));
        a.findViewById(R.id.bangbw_title_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPageIsSharedThroughTheInstalledClients() throws Exception {
        Accounts.User user = login(true);
        WebViewActivity a = open(WebViewActivity.class, 2, server.base + Collections.STRATEGY_PAGE + "s3.html");
        finishLoad(a.findViewById(R.id.web_view));
        // ShareSDK records every share it carries out. This baseline lets the test pick out the
        // new ones.
        int shares = ShareSDK.getShares().size();

        // Without the com.tencent.mm package installed, the button only shows a toast and records
        // no share.
        share(a, R.id.ibtn_wechat);
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(shares, ShareSDK.getShares().size());

        // Installing a package with the WeChat package name in the shadow package manager makes
        // the client check pass.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // server.web.shares collects user ids as the server is notified of shares. Notification is
        // async, hence the await.
        int notified = server.web.shares.size();
        share(a, R.id.ibtn_wechat);
        await(() -> server.web.shares.size() > notified);
        assertEquals(user.id, server.web.shares.get(server.web.shares.size() - 1));
        // Index shares is the first entry added after the baseline, which is the successful WeChat
        // share.
        Platform.Share last = ShareSDK.getShares().get(shares);
        assertEquals("Wechat", last.platform);
        assertEquals(server.collections.strategies.get("s3").get("title"), last.params.get("title"));
        assertEquals(server.collections.strategies.get("s3").get("description"), last.params.get("text"));
        // The shared link is the page URL with ?type=1 appended.
        assertEquals(server.base + Collections.STRATEGY_PAGE + "s3.html?type=1", last.params.get("url"));
        assertEquals(server.base + "/userfiles/1/images/logo/2015/10/logo.png", last.params.get("imageUrl"));

        // The property chooses the fake SDK's outcome. A cancel on ibtn_wechat0 and an error on
        // ibtn_wechat each give their own toast, and the error toast carries the client's message.
        System.setProperty("sharesdk.result", "cancel");
        share(a, R.id.ibtn_wechat0);
        await(() -> "分享已取消".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("sharesdk.result", "error");
        share(a, R.id.ibtn_wechat);
        await(() -> "分享失败  Wechat client reported an error".equals(ShadowToast.getTextOfLatestToast()));
        // Of the three attempts, only the successful share notified the server.
        assertEquals(notified + 1, server.web.shares.size());
        assertEquals(200, get(server.base + "/userfiles/1/images/logo/2015/10/logo.png").code);
    }

    @Test
    public void sharedWidgetsDoWhatTheirCallersAsk() {
        Activity demand = Robolectric.buildActivity(CreateDemandActivity.class).setup().get();
        EditText amount = demand.findViewById(R.id.et_total_investment);
        // Each character is inserted at the cursor so the field reacts to every keystroke. 1005
        // stays as it is, 12.345 is cut to two decimals, and a leading dot is dropped, so .5
        // becomes 5.
        for (String[] typed : new String[][] {{"1005", "1005"}, {"12.345", "12.34"}, {".5", "5"}}) {
            amount.setText("");
            for (char c : typed[0].toCharArray()) {
                amount.getText().insert(amount.getSelectionEnd(), String.valueOf(c));
            }
            assertEquals(typed[1], amount.getText().toString());
        }
        amount.setText("");
        for (char c : "123456789012.5".toCharArray()) {
            amount.getText().insert(amount.getSelectionEnd(), String.valueOf(c));
        }
        // With twelve integer digits already typed, both attempts to add a leading digit are
        // refused.
        amount.getText().insert(0, "9");
        amount.getText().insert(0, "9");
        assertEquals("123456789012.5", amount.getText().toString());
        // Fonts are chosen three ways: a constant, the fonttype attribute "1", and the metro
        // constant. Each gives a distinct typeface, and the metro one is never the default.
        MyTextView plain = new MyTextView(demand, MyTextView.FONT_DEFAULT);
        MyTextView fz = new MyTextView(demand, Robolectric.buildAttributeSet().addAttribute(R.attr.fonttype, "1").build());
        MyTextView metro = new MyTextView(demand, MyTextView.FONT_METRO_LIGHTITALICPLAYTYPE);
        assertNotEquals(plain.getTypeface(), fz.getTypeface());
        assertNotEquals(fz.getTypeface(), metro.getTypeface());
        assertTrue(metro.getTypeface() != null && metro.getTypeface() != Typeface.DEFAULT);
    }

    @Test
    public void theTitleBarTakesTheColoursImagesAndTapsItsScreensGive() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBarView bar = new TitleBarView(host);
        // The right button's starting text colour. After mode 4 and then mode 15, both buttons
        // must show this colour again.
        int white = bar.getIvRightBtn().getCurrentTextColor();
        bar.ShowOneModle4(R.drawable.back_icon, v -> { }, 0, v -> { }, 0, "确认", "选择需求");
        bar.ShowOneModle15(R.drawable.back_icon, v -> { }, 0, "返回", 0, "");
        assertEquals(white, bar.getIvRightBtn().getCurrentTextColor());
        assertEquals(white, bar.getIvLeftBtn().getCurrentTextColor());

        bar = new TitleBarView(host);
        List<View> taps = new ArrayList<>();
        // Mode 14 shows the shoucang drawable on the right button and takes two listeners. Tapping
        // paddingleft fires neither of them; the right button fires exactly one.
        bar.ShowOneModle14(R.drawable.shoucang, "南山区", taps::add, R.drawable.chuangjianxiangmu_xiala, taps::add, R.drawable.shouye_icon, 0);
        assertEquals(R.drawable.shoucang, shadowOf(bar.getIvRightBtn().getBackground()).getCreatedFromResId());
        bar.findViewById(R.id.paddingleft).performClick();
        assertTrue(taps.isEmpty());
        bar.getIvRightBtn().performClick();
        assertEquals(1, taps.size());
    }

    /**
     * These intents pass type 3 with a "link" extra and no collect id. Both activities must query
     * the server and show 收藏不存在.
     */
    @Test
    public void aStrategyOpenedWithoutItsCollectIdAsksTheServerInsteadOfCrashing() {
        login(true);
        for (Class<? extends Activity> type : List.of(WebViewActivity.class, WebViewActivity2.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", 3)
                    .putExtra("link", server.base + Collections.STRATEGY_PAGE + "s1.html");
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            // Clearing toasts keeps the await from matching the toast left by the previous loop
            // pass.
            ShadowToast.reset();
            a.findViewById(R.id.bangbw_title_collection).performClick();
            await(() -> "收藏不存在".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * nanoTime makes every username unique, so repeated calls never collide. The token is bound
     * even when in is false, and then only isLogin and userid mark the user as logged out.
     */
    private Accounts.User login(boolean in) {
        Accounts.User user = server.accounts.addUser("web-" + System.nanoTime(), "x", false);
        String token = "web-" + user.id;
        server.bind(token, user.id);
        LocalDbApi.update("accessToken", token);
        LocalDbApi.update("isLogin", in);
        LocalDbApi.update("userid", in ? user.id : "");
        return user;
    }

    /**
     * Idling the main looper runs the dialog's posted work before a button is clicked. Every
     * button must close the dialog.
     */
    private void share(WebViewActivity a, int button) {
        a.findViewById(R.id.bangbw_title_share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * kind goes in the "type" extra. url may be null for screens whose page depends only on the
     * type.
     */
    private static <T extends Activity> T open(Class<T> type, int kind, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", kind).putExtra("url", url);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Acts as the WebView: fetches the page it was given, enters it in the history and reports its title. */
    private static String finishLoad(WebView web) throws Exception {
        // The URL doubles as the assertion message, so a failed fetch names the page. The
        // non-greedy regex takes the first title, and the title is empty when there is none.
        String url = shadowOf(web).getLastLoadedUrl();
        Page page = get(url);
        assertEquals(url, 200, page.code);
        shadowOf(web).pushEntryToHistory(url);
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page.body);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.find() ? title.group(1) : "");
        // Receiving a title can open a progress dialog for a lookup. The test waits until it
        // closes so later checks see the finished state.
        Dialog lookup = ShadowDialog.getLatestDialog();
        if (lookup instanceof ProgressDialog) {
            await(() -> !lookup.isShowing());
        }
        return page.body;
    }

    /** A tap on a link in the page. */
    private static void follow(WebView web, String url) throws Exception {
        // finishLoad then reads getLastLoadedUrl, so the new page is fetched only if the client
        // loaded the URL itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        finishLoad(web);
    }

    private static String firstLink(String html, String prefix) {
        // Quoting the prefix makes its characters literal. The match runs to the closing quote,
        // giving a path such as the prefix plus s2.html, which callers join to server.base.
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    private static final class Page {
        int code;
        String body;
    }

    private static Page get(String url) throws Exception {
        // The calculator URL carries 个月 raw, so it is swapped for its UTF-8 percent-encoding
        // before the request. A non-200 response is read from the error stream.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("个月", "%E4%B8%AA%E6%9C%88")).openConnection();
        Page page = new Page();
        page.code = c.getResponseCode();
        try (InputStream in = page.code == 200 ? c.getInputStream() : c.getErrorStream()) {
            page.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return page;
    }

    private static int icon(ImageView view) {
        // Returns 0 when the view has no background; otherwise the resource id the background
        // drawable was created from.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
