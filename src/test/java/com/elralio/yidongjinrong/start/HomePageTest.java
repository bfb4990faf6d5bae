/*
 * Builds HomePageActivity on the test server's data with a fixed device position and checks its
 * map markers, its buttons, and the dialogs and account work it starts. The position, the address
 * fields in AppUtils and DataService.version are static, so setUp sets them and tearDown clears
 * the position; static listener hubs the activity adds to are emptied on both sides of each test,
 * and drain lets late answers land before the next test. until drives the main looper with its
 * clock moving on, so tests wait alike for network answers and delayed tasks. drain is also used
 * by DataServiceTest.
 */
package com.elralio.yidongjinrong.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.chat.ChatMainActivity;
import com.elralio.yidongjinrong.chat.util.DemoHXSDKHelper;
import com.elralio.yidongjinrong.common.activities.DataService;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.main.activity.CreateDemandActivity;
import com.elralio.yidongjinrong.main.activity.CreditManagerDetailActivity;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;
import com.elralio.yidongjinrong.main.activity.LocationActivity;
import com.elralio.yidongjinrong.main.activity.SwitchingRequirementsActivity;
import com.elralio.yidongjinrong.mine.activity.MineActivity;
import com.elralio.yidongjinrong.mine.activity.SettingActivity;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;
import com.elralio.yidongjinrong.net.bean.HomeVersionResult;
import com.elralio.yidongjinrong.user.LoginActivity;
import com.elralio.yidongjinrong.user.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lenderserver.Accounts;
import lenderserver.Catalog;

/** The home map and what it starts: managers nearby, the anonymous account, the buttons and prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        forgetHomeScreens();
        // The property gives the device's position as "latitude,longitude";
        // theLoanButtonWithoutAPositionAsksForOne clears it so there is no position.
        System.setProperty("baidu.location", "22.546,113.95");
        // as the splash's reverse geocode of that position leaves them
        AppUtils.province = "广东省";
        AppUtils.city = "深圳市";
        AppUtils.district = "南山区";
        AppUtils.addressDetailTostreet = "科技南路1号";
        AppUtils.sd_addressDetail = "";
        AppUtils.sd_city = "";
        // Cleared so theCurrentDemandIsTrackedAndTheLoanButtonOpensMyDemands can only see the id
        // loaded in that test.
        AppUtils.currentLoanDemandId = null;
        DataService.version = null;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("baidu.location");
        forgetHomeScreens();
        // Runs last, so answers to this test's requests are handled now rather than during the
        // next test.
        drain();
    }

    /** Lets the answers still on their way arrive in this test, not in the next one. */
    static void drain() throws InterruptedException {
        // 30 rounds of idling with 20 ms sleeps give background answers about 600 ms of wall time
        // to be posted and handled on the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** HomePage adds listeners to static hubs and never removes them: forget those a test's screens added. */
    static void forgetHomeScreens() throws Exception {
        // listeners is a private static map in MsgCenter; the entry under "sdLoc" is removed so a
        // finished screen no longer receives messages.
        Field msgs = MsgCenter.class.getDeclaredField("listeners");
        msgs.setAccessible(true);
        ((Map<?, ?>) msgs.get(null)).remove("sdLoc");
        Field chat = EMChatManager.class.getDeclaredField("connectionListeners");
        chat.setAccessible(true);
        ((List<?>) chat.get(EMChatManager.getInstance()))
                .removeIf(l -> l.getClass().getName().startsWith(HomePageActivity.class.getName()));
    }

    /** Runs the main looper, the clock moving on, until cond holds (10 s at most). */
    static void until(BooleanSupplier cond) {
        // The 10 s limit is wall time, while the looper's clock moves 100 ms per round, so delayed
        // tasks come due long before the limit.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // idleFor advances the looper's clock and runs every task due in that span; the short
            // real sleep lets background threads post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static ViewGroup map(Activity a) {
        // The map view's first child holds the marker views, so the helpers below scan that
        // child's children.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.bmapView)).getChildAt(0);
    }

    /** The map's markers, by the name they show. */
    static Map<String, View> markerViews(Activity a) {
        Map<String, View> markers = new LinkedHashMap<>();
        for (int i = 0; i < map(a).getChildCount(); i++) {
            View content = map(a).getChildAt(i).findViewById(R.id.main_content);
            // Only visible main_content views count, so hidden marker views are skipped; the
            // LinkedHashMap keeps the order the markers are laid out, which the tests compare.
            if (content != null && content.getVisibility() == View.VISIBLE) {
                markers.put(((TextView) content.findViewById(R.id.tv_name)).getText().toString(), map(a).getChildAt(i));
            }
        }
        return markers;
    }

    static List<String> markers(Activity a) {
        return new ArrayList<>(markerViews(a).keySet());
    }

    /** The "我在：…" bubble's text, or "". */
    static String bubble(Activity a) {
        for (int i = 0; i < map(a).getChildCount(); i++) {
            TextView tv = map(a).getChildAt(i).findViewById(R.id.my_postion);
            if (tv != null && tv.getVisibility() == View.VISIBLE) {
                return tv.getText().toString();
            }
        }
        return "";
    }

    static void drag(Activity a, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        View m = map(a);
        // All three events share one timestamp; moving by dx, dy between down and up pans the map
        // by that many pixels.
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void theMapShowsTheAreasManagersAndFollowsTheUser() {
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        until(() -> markers(a).size() == 3);
        // The names are compared in the order markerViews found them.
        assertEquals(List.of("马超", "朱琳", "胡斌"), markers(a));
        until(() -> bubble(a).startsWith("我在：科技南路"));

        markerViews(a).get("朱琳").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CreditManagerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked marker's manager id is passed on as userId.
        assertEquals("cm14", detail.getStringExtra("userId"));

        // dragging the map east to Futian reloads its managers
        drag(a, -680, 0);
        until(() -> markers(a).equals(List.of("郭婷", "何亮", "林娜")));
        assertEquals("福田区", AppUtils.district);

        // far north-west, in Guangzhou, where no manager works ("1002"): the map is cleared
        drag(a, 3430, 3370);
        until(() -> bubble(a).startsWith("我在：天河路"));
        // The bubble changes before the markers are cleared, so each is waited for in turn.
        until(() -> markers(a).isEmpty());

        // the "request" button goes back to the device's position
        a.findViewById(R.id.request).performClick();
        until(() -> {
            LatLng c = ((MapView) a.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
            // A tolerance of 1e-6 degrees means the map must be centred back on exactly the
            // configured position.
            return Math.abs(c.latitude - 22.546) < 1e-6 && Math.abs(c.longitude - 113.95) < 1e-6;
        });
    }

    /** Where the named marker stands on the map (its bottom centre). */
    static LatLng at(Activity a, String name) {
        View v = markerViews(a).get(name);
        return ((MapView) a.findViewById(R.id.bmapView)).getMap().getProjection()
                .fromScreenLocation(new Point((v.getLeft() + v.getRight()) / 2, v.getBottom()));
    }

    static Catalog.Manager manager(String name) {
        // get() fails the test if no manager in the catalog has that name.
        return TestSupport.server().catalog.managers().stream().filter(m -> name.equals(m.name())).findFirst().get();
    }

    @Test
    public void managersWithoutCoordinatesAreGeocodedEachToHisOwnMarker() throws Exception {
        Catalog.Manager ma = manager("马超");
        Catalog.Manager hu = manager("胡斌");
        Catalog.Manager zhu = manager("朱琳");
        // The original lat and address values are kept and restored in finally, because the
        // server's catalog is shared by every test.
        Field lat = Catalog.Manager.class.getField("lat");
        Field address = Catalog.Office.class.getField("address");
        lat.setAccessible(true);
        address.setAccessible(true);
        String maLat = ma.lat;
        String huLat = hu.lat;
        String huAddress = hu.office.address;
        // 马超's office is found by its address; 胡斌's address is found nowhere
        lat.set(ma, "");
        lat.set(hu, "");
        address.set(hu.office, "无此地址");
        try {
            HomePageActivity a = start();
            // 胡斌 must get no marker at all; waiting for isLayoutRequested to be false makes sure
            // the markers have been laid out before their positions are read.
            until(() -> markers(a).equals(List.of("马超", "朱琳")) && !map(a).isLayoutRequested());
            // 5e-4 degrees of latitude is about 55 m; 马超's office address is expected to geocode
            // to the device's own position.
            assertEquals(22.546, at(a, "马超").latitude, 5e-4);
            assertEquals(113.95, at(a, "马超").longitude, 5e-4);
            assertEquals(Double.parseDouble(zhu.lat), at(a, "朱琳").latitude, 5e-4);
            assertEquals(Double.parseDouble(zhu.lng), at(a, "朱琳").longitude, 5e-4);
        } finally {
            lat.set(ma, maLat);
            lat.set(hu, huLat);
            address.set(hu.office, huAddress);
        }
    }

    @Test
    public void closingTheMapStopsItsLocationUpdates() throws Exception {
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
        Field f = HomePageActivity.class.getDeclaredField("mLocationClient");
        f.setAccessible(true);
        // A one-element array, so the lambda can count position updates.
        int[] fixes = {0};
        ((LocationClient) f.get(c.get())).registerLocationListener(l -> fixes[0]++);
        // After destroy, three seconds of looper time must pass without a single update reaching
        // the extra listener.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, fixes[0]);
    }

    static HomePageActivity start() {
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started; getNextStartedActivity also takes the intent, so
        // each call sees the next one.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The view of the last showing dialog that has one with this id, or null. */
    static View inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards, so when several are showing, the top one is
        // used.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        return null;
    }

    static void clickDialog(int id) {
        // If no showing dialog has this id, inDialog returns null and the click throws
        // NullPointerException, failing the test.
        inDialog(id).performClick();
    }

    /** A phone user of the server, logged in on this device. */
    static Accounts.User loggedIn() {
        Accounts.User user = TestSupport.server().accounts.addUser("137" + System.nanoTime() % 100000000,
                MD5Util.getMD5Str("pw"), false);
        // The token "home-" plus the user id is bound on the server and saved locally with isLogin
        // and userid, so the app's requests run as this user.
        String token = "home-" + user.id;
        TestSupport.server().bind(token, user.id);
        LocalDbApi.update("accessToken", token);
        LocalDbApi.update("isLogin", true);
        LocalDbApi.update("userid", user.id);
        return user;
    }

    @Test
    public void aDeviceNotLoggedInGetsItsAnonymousAccount() {
        start();
        // A device with no session gets an account whose phone is the device's uuid;
        // anonymous_userId is saved once that login answers.
        until(() -> !LocalDbApi.getString("anonymous_userId", "").isEmpty());
        String uuid = AppUtils.getDeviceUuid(RuntimeEnvironment.getApplication());
        String id = TestSupport.server().accounts.byPhone(uuid).id;
        assertEquals(id, LocalDbApi.getString("anonymous_userId", ""));
        until(() -> DemoHXSDKHelper.getInstance().isLogined());
        // the device's account exists now: the next start logs into it
        LocalDbApi.update("anonymous_userId", "");
        start();
        until(() -> id.equals(LocalDbApi.getString("anonymous_userId", "")));
    }

    @Test
    public void theCurrentDemandIsTrackedAndTheLoanButtonOpensMyDemands() throws Exception {
        Accounts.User user = loggedIn();
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().base + "/api/c/loanDemand").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("accessToken=" + LocalDbApi.getString("accessToken", "") + "&user.id=" + user.id
                + "&identity.id=id1&guaranteeCondition.id=gc1&purpose.id=pu1&requireMoney=20&loanLimit.id=ll12")
                .getBytes(StandardCharsets.UTF_8));
        // Reading the reply to the end makes sure the demand exists before the screen loads.
        c.getInputStream().readAllBytes();
        String demandId = TestSupport.server().demands.demandsOf(user.id).get(0).id;
        HomePageActivity a = start();
        // The screen must load the user's demand into AppUtils.currentLoanDemandId; the markers
        // are awaited too, so loading has settled before the click.
        until(() -> demandId.equals(AppUtils.currentLoanDemandId) && markers(a).size() == 3);
        a.findViewById(R.id.btn_loan).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SwitchingRequirementsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("requirements", i.getStringExtra("from"));
    }

    @Test
    public void withPushOffTheSettingsAreOffered() {
        // The user is changed in the server's store directly, so the screen finds push off when it
        // loads the user's settings.
        loggedIn().push = "0";
        HomePageActivity a = start();
        until(() -> inDialog(R.id.tv_push_title) != null);
        TextView title = (TextView) inDialog(R.id.tv_push_title);
        assertEquals("消息推送", title.getText().toString());
        clickDialog(R.id.tv_dialog_two);
        assertEquals(SettingActivity.class.getName(), next(a));
    }

    @Test
    public void aMissingPhoneSettingCountsAsOff() {
        // A null tel must be read as off: the screen must save tel_change as 0 alongside push as
        // "1".
        loggedIn().tel = null;
        start();
        until(() -> "1".equals(SPUtils.get(RuntimeEnvironment.getApplication(), "push", "-1")));
        assertEquals(0, SPUtils.get(RuntimeEnvironment.getApplication(), "tel_change", -1));
    }

    @Test
    public void aRejectedAnonymousLoginIsSentAFewTimesThenShown() {
        // the device's account exists, but not with the password the device sends
        String uuid = AppUtils.getDeviceUuid(RuntimeEnvironment.getApplication());
        // The device's account is created with another password, so the anonymous login the device
        // sends is refused.
        TestSupport.server().accounts.addUser(uuid, MD5Util.getMD5Str("another"), true);
        start();
        until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusals, anonymous_userId must stay empty.
        assertEquals("", LocalDbApi.getString("anonymous_userId", ""));
    }

    @Test
    public void theLoanButtonWithoutAPositionAsksForOne() {
        // Without the property there is no position, so the loan button must send the user to
        // LocationActivity.
        System.clearProperty("baidu.location");
        HomePageActivity a = start();
        a.findViewById(R.id.btn_loan).performClick();
        assertEquals(LocationActivity.class.getName(), next(a));
    }

    @Test
    public void theLoanButtonLetsAnAnonymousUserCreateADemand() {
        // The purpose list is emptied first, so the last assert shows this flow loaded it again
        // before CreateDemandActivity opened.
        GetDictionaryDataUtils.getinstance().setPurposeList(new ArrayList<>());
        HomePageActivity a = start();
        until(() -> !LocalDbApi.getString("anonymous_userId", "").isEmpty() && markers(a).size() == 3);
        a.findViewById(R.id.btn_loan).performClick();
        clickDialog(R.id.tv_dialog_one);  // 匿名发布
        until(() -> CreateDemandActivity.class.getName().equals(next(a)));
        assertFalse(GetDictionaryDataUtils.getinstance().getPurposeList().isEmpty());
    }

    @Test
    public void helpAndTheTitleBarOpenTheirScreens() {
        HomePageActivity a = start();
        a.findViewById(R.id.btn_help_me).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(0, help.getIntExtra("type", -1));
        a.findViewById(R.id.ivRightImage).performClick();
        assertEquals(ChatMainActivity.class.getName(), next(a));
        // Not logged in, the left title button shows a dialog whose first button opens
        // registration.
        a.findViewById(R.id.ivLeftImage).performClick();
        clickDialog(R.id.tv_dialog_one);  // 注册
        assertEquals(RegisterActivity.class.getName(), next(a));

        // After loggedIn the same button must open MineActivity straight away, with no dialog.
        loggedIn();
        a.findViewById(R.id.ivLeftImage).performClick();
        assertEquals(MineActivity.class.getName(), next(a));
    }

    @Test
    public void anAccountUsedElsewhereIsLoggedOut() {
        Accounts.User user = loggedIn();
        HomePageActivity a = start();
        String pushId = MyApp.getInstance().getPushId();
        // Waits until the server maps the push id to this user, so the removal checked at the end
        // is a real change.
        until(() -> user.id.equals(TestSupport.server().accounts.pushUsers.get(pushId)));
        // Disconnecting chat with code -1014 must start LoginActivity with from "conflict" and
        // isShowDialog, and end the local session.
        EMChatServer.disconnect(-1014);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("conflict", login.getStringExtra("from"));
        assertTrue(login.getBooleanExtra("isShowDialog", false));
        assertFalse(LocalDbApi.getBoolean("isLogin", true));
        // The logout must also remove the push binding on the server.
        until(() -> !TestSupport.server().accounts.pushUsers.containsKey(pushId));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        // A newer version with updateInstall "0" is set before the screen starts, so the update
        // dialog is already showing when setup returns.
        DataService.version = new HomeVersionResult.Version();
        DataService.version.code = "2";
        DataService.version.download = "/userfiles/apk/yidongjinrong.apk";
        DataService.version.updateInstall = "0";
        HomePageActivity a = start();
        TextView message = (TextView) inDialog(R.id.tv_dialog_message);
        assertEquals("发现新版本，是否立即下载更新？", message.getText().toString());
        clickDialog(R.id.tv_dialog_two);
        File file = new File(StaticField.SDCARD_PATH_LARGE, StaticField.APKNAME);
        Intent[] install = new Intent[1];
        // Started activities are taken one at a time until the ACTION_VIEW install intent turns
        // up, skipping any others started before it.
        until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The apk must have been written to StaticField.SDCARD_PATH_LARGE under
        // StaticField.APKNAME before the install intent was sent.
        assertTrue(file.exists());
    }
}
