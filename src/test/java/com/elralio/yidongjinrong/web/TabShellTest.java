/*
 * Robolectric tests that drive the tab shell, its home screen and the screens reached from the
 * home screen by clicking views, then check the intents started, view visibility and toasts. The
 * tests share state through the static AppUtils.district and AppUtils.addressDetail fields, and
 * each test sets them before building an activity that reads them. setUp replaces the SDK-sandbox
 * FeatureFlags object with a proxy before every test, and tearDown puts the saved object back, so
 * the two must always run as a pair.
 */
package com.elralio.yidongjinrong.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.common.activities.MainNavigationActivity;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.main.activity.AngelInvestorActivity;
import com.elralio.yidongjinrong.main.activity.BankLoanActivity;
import com.elralio.yidongjinrong.main.activity.ComputationalToolsActivity;
import com.elralio.yidongjinrong.main.activity.CreateProjectActivity;
import com.elralio.yidongjinrong.main.activity.CreditManagerActivity;
import com.elralio.yidongjinrong.main.activity.CreditManagerDetailActivity;
import com.elralio.yidongjinrong.main.activity.EquityChipsActivity;
import com.elralio.yidongjinrong.main.activity.InvestorDetailsActivity;
import com.elralio.yidongjinrong.main.activity.LocationActivity;
import com.elralio.yidongjinrong.main.activity.MainActivity;
import com.elralio.yidongjinrong.main.activity.MatchingTestActivity;
import com.elralio.yidongjinrong.main.activity.SwitchingRequirementsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

import lenderserver.LenderServer;

/** The tab shell, its home MainActivity and the screens only that home opens. */
@RunWith(RobolectricTestRunner.class)
public class TabShellTest {
    /**
     * JUnit builds a new instance for each test method, so TestSupport.server() is called once per
     * test.
     */
    private final LenderServer server = TestSupport.server();

    /**
     * The real FEATURE_FLAGS object. setUp saves it here so the proxy can delegate to it and
     * tearDown can restore it.
     */
    private Object flags;

    /** ActivityGroup's launch path checks for SDK-sandbox activities through a system context that
     * Robolectric lacks; the check's feature flag is off while these tests run. */
    @Before
    public void setUp() throws Exception {
        // Class.forName throws if the flags classes are not on the classpath, and the test then
        // fails in setup rather than in the launch path.
        Class<?> holder = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        // The original must be read before the next line overwrites the field. Otherwise the
        // proxy's fallback would call the proxy itself and recurse without end.
        flags = ReflectionHelpers.getStaticField(holder, "FEATURE_FLAGS");
        // The proxy answers FALSE only for sandboxActivitySdkBasedContext. Every other flag method
        // is passed to the saved object with its original arguments, so all other flags keep their
        // real values.
        ReflectionHelpers.setStaticField(holder, "FEATURE_FLAGS", Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[] {type}, (proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext")
                        ? Boolean.FALSE : method.invoke(flags, args)));
    }

    /**
     * Restoring the static field keeps the proxy from leaking into later tests in the same run
     * that expect the real flags.
     */
    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", flags);
    }

    /**
     * Covers three things in order: the manifest entry, lazy tab creation with visibility
     * switching, and exit after two back presses.
     */
    @Test
    public void theShellIsLaunchableSwitchesItsTabsAndBackTwiceLeaves() {
        // The query is limited to this app's package, so launcher activities from any other
        // package cannot satisfy the check.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertTrue(entries.stream().anyMatch(r -> r.activityInfo.name.equals(MainNavigationActivity.class.getName())));

        // The home tab is built during setup. With a null district it shows the "locate first"
        // toast (see the next test), so a district is set before the shell is built.
        AppUtils.district = "朝阳区";
        MainNavigationActivity shell = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ViewGroup root = shell.findViewById(R.id.fragmentRoot);
        // At first only the home tab's view is attached. Other tabs add their views the first time
        // they are clicked.
        assertEquals(1, root.getChildCount());
        assertTrue(shell.getLocalActivityManager().getActivity("homepage") instanceof MainActivity);
        View home = root.getChildAt(0);
        assertEquals(View.VISIBLE, home.getVisibility());

        View dot = shell.findViewById(R.id.iv_red_message);
        dot.setVisibility(View.VISIBLE);
        // Opening the message tab must clear the red dot that was just forced visible.
        shell.findViewById(R.id.rb_message).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        // The first visit to the message tab adds a second child. Home stays attached but is
        // hidden with GONE instead of being removed.
        assertEquals(2, root.getChildCount());
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
        shell.findViewById(R.id.rb_mine).performClick();
        shell.findViewById(R.id.rb_homepage).performClick();
        // Mine adds a third child, and returning home adds none, so the children are home, message
        // and mine. Home is visible again and mine, at index 2, is hidden.
        assertEquals(3, root.getChildCount());
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());

        // Both presses are sent one after the other with no simulated time passing. The first only
        // shows the exit toast; the second finishes the shell.
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shell.isFinishing());
    }

    @Test
    public void homeShowsTheLocatedDistrictAndOpensItsTiles() {
        // With no located district, the home screen shows the 请先定位 toast instead of a district
        // name.
        AppUtils.district = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("请先定位", ShadowToast.getTextOfLatestToast());

        AppUtils.district = "朝阳区";
        // The tab-separated address must reach LocationActivity unchanged, as the addressDetail
        // extra.
        AppUtils.addressDetail = "北京\t北京市\t朝阳区";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView district = a.findViewById(R.id.ivRightBtn);
        assertEquals("朝阳区", district.getText().toString());
        district.performClick();
        Intent located = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), located.getComponent().getClassName());
        assertEquals("北京\t北京市\t朝阳区", located.getStringExtra("addressDetail"));

        a.findViewById(R.id.linear_case).performClick();
        // The intent the case tile started is fed into a fresh WebViewActivity build, to check the
        // URL and the title that intent makes it load.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("http://www.hao123.com/", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("案例详情", ((TextView) page.findViewById(R.id.bangbw_title_name)).getText().toString());

        // tiles and opens are parallel arrays, so index i pairs a tile id with the activity it
        // must start. getNextStartedActivity consumes each intent, so every loop pass sees only
        // its own click.
        int[] tiles = {R.id.linear_tool, R.id.img_bank_loan, R.id.img_equity_chips, R.id.img_star_credit_manager, R.id.img_angel_investor};
        Class<?>[] opens = {ComputationalToolsActivity.class, BankLoanActivity.class, EquityChipsActivity.class,
                CreditManagerActivity.class, AngelInvestorActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            a.findViewById(tiles[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void equityChipsPagesItsProjectsAndSwitchesToCreatingOne() {
        EquityChipsActivity a = Robolectric.buildActivity(EquityChipsActivity.class).setup().get();
        assertEquals("股权筹资", ((TextView) a.findViewById(R.id.tvThemeTitle)).getText().toString());
        ListView list = a.findViewById(R.id.listview);
        // rows() counts data rows only, so the first page holds exactly 10 items.
        assertEquals(10, rows(list));
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        assertEquals(20, rows(list));
        // Header count plus 19 is the 20th data row. Its label 条目19 shows that item labels are
        // zero-based indexes.
        TextView row = (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 19, null, list).findViewById(R.id.tv_project_number);
        assertEquals("条目19", row.getText().toString());
        // A fake drag with one shared timestamp: down at y 0, move to y 2000, up at y 2000, all at
        // x 10. The pull-down goes far past any threshold and resets the list to a single page of
        // 10.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        assertEquals(10, rows(list));

        // The right title button opens the requirements switcher tagged with from=project.
        // Create-demand there then leads to CreateProjectActivity.
        a.findViewById(R.id.ivRightBtn).performClick();
        Intent switching = shadowOf(a).getNextStartedActivity();
        assertEquals("project", switching.getStringExtra("from"));
        Activity s = Robolectric.buildActivity(SwitchingRequirementsActivity.class, switching).setup().get();
        s.findViewById(R.id.tv_create_demand).performClick();
        assertEquals(CreateProjectActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScreensOnlyTheHomeOpensWorkAsBuilt() {
        CreditManagerActivity managers = Robolectric.buildActivity(CreditManagerActivity.class).setup().get();
        ListView list = managers.findViewById(R.id.listview);
        // Position getHeaderViewsCount() is the first data row. Both click targets below are taken
        // from this one inflated row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.main_content).performClick();
        assertEquals(CreditManagerDetailActivity.class.getName(), shadowOf(managers).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.btn_invitation).performClick();
        assertEquals(MatchingTestActivity.class.getName(), shadowOf(managers).getNextStartedActivity().getComponent().getClassName());

        AngelInvestorActivity angels = Robolectric.buildActivity(AngelInvestorActivity.class).setup().get();
        list = angels.findViewById(R.id.listview);
        row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        TextView collect = row.findViewById(R.id.tv_collect);
        collect.performClick();
        assertEquals("已收藏", collect.getText().toString());
        // scrolling reuses the collected row's view for the next investor, then brings it back
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
        // The same row passed as convertView keeps collect as the same TextView. Its label
        // therefore shows the next investor's state, so the collected flag must be kept per item
        // and not in the view.
        assertEquals("收藏", collect.getText().toString());
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        assertEquals("已收藏", collect.getText().toString());
        // A second click on the re-bound row un-collects the first investor.
        collect.performClick();
        assertEquals("收藏", collect.getText().toString());
        row.findViewById(R.id.tv_join_group_chat).performClick();
        assertEquals("邀请加入群聊", ShadowToast.getTextOfLatestToast());

        CreateProjectActivity project = Robolectric.buildActivity(CreateProjectActivity.class).setup().get();
        GridView grid = project.findViewById(R.id.labelGridview);
        // The label grid offers four items. Clicking position 2 selects it alone.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        // Each getView call with a null convertView inflates fresh views. The selection seen here
        // must therefore come from the adapter's own state, not from views left over from the
        // click.
        assertTrue(grid.getAdapter().getView(2, null, grid).findViewById(R.id.text_item_name).isSelected());
        assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.text_item_name).isSelected());

        Activity investor = Robolectric.buildActivity(InvestorDetailsActivity.class).setup().get();
        assertEquals("投资人详情", ((TextView) investor.findViewById(R.id.tvThemeTitle)).getText().toString());

        Activity tools = Robolectric.buildActivity(ComputationalToolsActivity.class).setup().get();
        assertEquals("计算器", ((TextView) tools.findViewById(R.id.tvThemeTitle)).getText().toString());
        // The left title image acts as back and finishes the calculator screen.
        tools.findViewById(R.id.ivLeftImage).performClick();
        assertTrue(tools.isFinishing());
    }

    /**
     * Subtracts header and footer views from getCount. For example, 10 items with no header and
     * one load-more footer give getCount 11 and return 10.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
