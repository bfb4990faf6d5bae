/*
 * Exercises the account screens end to end under Robolectric against the test server's Accounts
 * store, which the tests both seed and inspect. Each test makes a user with a fresh phone number,
 * either through the screens or through loggedIn, which writes the same local login state a real
 * login leaves. Helpers type into fields, click, and wait for the resulting toast or dialog. pick
 * runs a screen opened for a result and hands its result back to the caller. Tests that change the
 * server's version data restore it in a finally block.
 */
package com.elralio.yidongjinrong.user;

import static com.elralio.yidongjinrong.TestSupport.await;
import static com.elralio.yidongjinrong.TestSupport.endpoint;
import static com.elralio.yidongjinrong.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.common.activities.ChoicePicActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;
import com.elralio.yidongjinrong.mine.activity.AboutUsActivity;
import com.elralio.yidongjinrong.mine.activity.ChooseSexActivity;
import com.elralio.yidongjinrong.mine.activity.CollectActivity;
import com.elralio.yidongjinrong.mine.activity.MineActivity;
import com.elralio.yidongjinrong.mine.activity.ModifyNameActivtiy;
import com.elralio.yidongjinrong.mine.activity.ModifyPhoneActivtiy;
import com.elralio.yidongjinrong.mine.activity.MyLoanDemandActivity;
import com.elralio.yidongjinrong.mine.activity.PersonalSettingActivity;
import com.elralio.yidongjinrong.mine.activity.SettingActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lenderserver.Accounts;
import lenderserver.LenderServer;
import lenderserver.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset the password, my page, log out, profile, phone, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The application context, used for intents, the package manager and SharedPreferences.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server();
    }

    private static String newPhone() {
        // Puts 139 in front of eight digits of nanoTime, zero-padded. A remainder of 23456789
        // gives 13923456789, eleven digits in all, so each test gets its own phone number.
        return String.format("139%08d", System.nanoTime() % 100000000L);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and waits for the toast it leads to. */
    private static String clickForToast(Activity a, int id) {
        // Clearing first keeps an older toast from ending the wait before this click's toast
        // appears.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogText() {
        // Reads the message view of the app's own dialog layout, so the latest dialog must use
        // that layout.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    /** A user logged in on this device as LoginActivity leaves it. */
    private Accounts.User loggedIn(String name) {
        // The user is stored with the MD5 digest of secret1, the same form the login test logs in
        // against.
        Accounts.User user = server().accounts.addUser(newPhone(), MD5Util.getMD5Str("secret1"), false);
        user.name = name;
        String token = UUID.randomUUID().toString();
        // A random token is bound to the user on the server and saved both in LocalDbApi and in
        // SPUtils, so calls that read either store act as this user.
        server().bind(token, user.id);
        LocalDbApi.update("accessToken", token);
        SPUtils.put(app, "accessToken", token);
        LocalDbApi.update("isLogin", true);
        LocalDbApi.update("userid", user.id);
        LocalDbApi.update("name", name);
        LocalDbApi.update("phone", user.phone);
        return user;
    }

    private String login(String phone, String password) {
        // Each call opens a fresh login screen, so no earlier input carries over.
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.ed_loginNumber, phone);
        type(login, R.id.et_loginPass, password);
        return clickForToast(login, R.id.loginbtn);
    }

    @Test
    public void logInChecksTheFormAndOpensTheProfileForAUserWithoutName() {
        Accounts.User user = server().accounts.addUser(newPhone(), MD5Util.getMD5Str("secret1"), false);
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The checks run in order. The phone format is checked first (four digits fail), then the
        // password length (five characters fail), and only then the server, which rejects the
        // wrong password.
        type(login, R.id.ed_loginNumber, "1234");
        assertEquals("手机号格式不正确", clickForToast(login, R.id.loginbtn));
        type(login, R.id.ed_loginNumber, user.phone);
        type(login, R.id.et_loginPass, "12345");
        assertEquals("密码不能少于6位", clickForToast(login, R.id.loginbtn));
        type(login, R.id.et_loginPass, "wrong12");
        assertEquals("手机号或密码错误", clickForToast(login, R.id.loginbtn));

        type(login, R.id.et_loginPass, "secret1");
        String defaultPic = StaticField.AVATAR_PATH + "/defaultPic.jpg";
        // Deleting the default avatar first means the later wait proves that this login saved it
        // again.
        new File(defaultPic).delete();
        assertEquals("登录成功", clickForToast(login, R.id.loginbtn));
        assertEquals(user.id, LocalDbApi.getString("userid", ""));
        // the saved login holds the password's MD5, never the password
        assertEquals(MD5Util.getMD5Str("secret1"), SPUtils.get(app, "zidongdenglu_pwd", ""));
        assertFalse(app.getSharedPreferences("share_data", 0).getAll().containsValue("secret1"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PersonalSettingActivity.class.getName(), next.getComponent().getClassName());
        // A user with no name is sent to the profile screen with isFirst set, to fill it in.
        assertTrue(next.getBooleanExtra("isFirst", false));
        assertTrue(login.isFinishing());
        String pushId = MyApp.getInstance().getPushId();
        // The device's push id is bound to the user on the server asynchronously after login,
        // hence the wait.
        await(() -> user.id.equals(server().accounts.pushUsers.get(pushId)));
        // no photo: my page shows the default avatar that the login saved
        await(() -> AppUtils.getDiskBitmap(defaultPic) != null);
        MineActivity mine = open(MineActivity.class, new Intent(app, MineActivity.class));
        assertNotNull(((ImageView) mine.findViewById(R.id.img_HeadPortrait)).getDrawable());
    }

    @Test
    public void logInAfterAConflictWarnsAndGoesHome() {
        Accounts.User user = server().accounts.addUser(newPhone(), MD5Util.getMD5Str("secret1"), false);
        user.name = "张三";
        // Opened after a conflict with isShowDialog set, the screen shows its warning dialog at
        // once. A user with a name then goes home instead of to the profile.
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("from", "conflict").putExtra("isShowDialog", true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.ed_loginNumber, user.phone);
        type(login, R.id.et_loginPass, "secret1");
        assertEquals("登录成功", clickForToast(login, R.id.loginbtn));
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithTheSmsCodeThenLoginIsFilledIn() {
        String phone = newPhone();
        RegisterActivity reg = open(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("from", "regist").putExtra("title", "注册"));
        type(reg, R.id.ed_registNumber, phone);
        assertEquals("验证码发送成功", clickForToast(reg, R.id.tv_get_verificationCode));
        TextView send = reg.findViewById(R.id.tv_get_verificationCode);
        // After sending, the button counts down and takes no clicks. Sixty-one seconds of idle
        // time end the countdown and restore the label.
        assertTrue(send.getText().toString().startsWith("再次发送("));
        assertFalse(send.isClickable());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("发送验证码", send.getText().toString());

        String code = server().accounts.code(phone, "register");
        // The wrong code is chosen so it differs from the real one: 654321 if the server's code is
        // 123456, and 123456 otherwise.
        type(reg, R.id.et_regist_verificationCode, code.equals("123456") ? "654321" : "123456");
        type(reg, R.id.et_regist_pass, "abc123");
        assertEquals("验证码错误", clickForToast(reg, R.id.registbtn));
        type(reg, R.id.et_regist_verificationCode, code);
        assertEquals("注册成功", clickForToast(reg, R.id.registbtn));
        // As with login, the saved preferences keep only the MD5 digest of the password.
        assertEquals(MD5Util.getMD5Str("abc123"), SPUtils.get(app, "zidongdenglu_pwd", ""));
        assertFalse(app.getSharedPreferences("share_data", 0).getAll().containsValue("abc123"));
        Accounts.User user = server().accounts.byPhone(phone);
        // Registering binds the push id to the new user.
        assertEquals(user.id, server().accounts.pushUsers.get(MyApp.getInstance().getPushId()));

        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the intent that registration started. It arrives with the
        // phone and the typed password filled in, so one click logs in.
        LoginActivity login = open(LoginActivity.class, next);
        assertEquals(phone, text(login, R.id.ed_loginNumber));
        assertEquals("abc123", text(login, R.id.et_loginPass));
        assertEquals("登录成功", clickForToast(login, R.id.loginbtn));
    }

    @Test
    public void resetAForgottenPassword() {
        Accounts.User user = server().accounts.addUser(newPhone(), MD5Util.getMD5Str("oldpw1"), false);
        RegisterActivity reg = open(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("from", "forgetPwd").putExtra("title", "忘记密码"));
        type(reg, R.id.ed_registNumber, user.phone);
        assertEquals("验证码发送成功", clickForToast(reg, R.id.tv_get_verificationCode));
        // The code is looked up under resetpwd, the kind used by the forgotten-password flow.
        type(reg, R.id.et_regist_verificationCode, server().accounts.code(user.phone, "resetpwd"));
        type(reg, R.id.et_regist_pass, "newpw1");
        assertEquals("密码重置成功", clickForToast(reg, R.id.registbtn));
        assertTrue(reg.isFinishing());
        // After the reset the old password fails and the new one works, each tried through a fresh
        // login screen.
        assertEquals("手机号或密码错误", login(user.phone, "oldpw1"));
        assertEquals("登录成功", login(user.phone, "newpw1"));
    }

    @Test
    public void myPageShowsMeAndOpensItsRows() {
        Accounts.User user = loggedIn("张三");
        MineActivity mine = open(MineActivity.class, new Intent(app, MineActivity.class));
        assertEquals("张三", text(mine, R.id.my_Name));
        assertEquals(user.phone, text(mine, R.id.my_phone));
        // The rows and screens arrays pair by index: each click must start the screen at the same
        // position.
        int[] rows = {R.id.linear_personal_info, R.id.liner_bank_loan_demand, R.id.liner_collect,
                R.id.liner_about_us, R.id.liner_system_settings};
        Class<?>[] screens = {PersonalSettingActivity.class, MyLoanDemandActivity.class, CollectActivity.class,
                AboutUsActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }

        // the companion app: not installed, C_VERSION offers its download
        mine.findViewById(R.id.download_xindaijingli).performClick();
        // The dialog appears asynchronously, so the wait also checks that its message view exists.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) != null);
        assertEquals("是否下载安装该应用？", dialogText());
        // The second dialog button confirms, and the download is started as an activity with the
        // Android package MIME type.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two).performClick();
        await(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(mine).getNextStartedActivity().getType());
        // installed, it is launched
        installCompanion();
        // With the package installed, the same row launches it instead of offering the download.
        mine.findViewById(R.id.download_xindaijingli).performClick();
        assertEquals("com.elralio.bankA1", shadowOf(mine).getNextStartedActivity().getComponent().getPackageName());
    }

    private void installCompanion() {
        // Registers a package with one activity that answers MAIN with the LAUNCHER category,
        // which is enough for the package manager to resolve a launch intent for it.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.elralio.bankA1";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName(pkg.packageName, pkg.packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void logOutFallsBackToTheDevicesAnonymousAccount() {
        loggedIn("张三");
        MineActivity mine = open(MineActivity.class, new Intent(app, MineActivity.class));
        mine.findViewById(R.id.log_outBtn).performClick();
        // Logging out goes through a confirmation dialog. The toast is reset so that the wait sees
        // only the toast this confirmation causes.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        confirm.findViewById(R.id.tv_dialog_two).performClick();
        await(() -> "退出登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LocalDbApi.getBoolean("isLogin", true));
        // The anonymous account is keyed on the device UUID, used as its phone, and the push id
        // moves back to that account.
        Accounts.User anonymous = server().accounts.byPhone(AppUtils.getDeviceUuid(app));
        assertTrue(anonymous.anonymous);
        assertEquals(anonymous.id, LocalDbApi.getString("anonymous_userId", ""));
        await(() -> anonymous.id.equals(server().accounts.pushUsers.get(MyApp.getInstance().getPushId())));
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the screen that the click opens for a result, and hands its result back. */
    private static <T extends Activity> void pick(Activity caller, View clicked, Class<T> screen, Consumer<T> act) {
        // The click must start the screen for a result; its intent is taken from the caller's
        // shadow and used to build the screen.
        clicked.performClick();
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T picker = open(screen, intent);
        act.accept(picker);
        // The picker has to finish itself. Its result code and data are then delivered to the
        // caller as if it had returned.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void editMyProfileUploadsNameSexAndPhoto() throws Exception {
        // An empty name makes this a first-time profile in which every field must be filled.
        Accounts.User user = loggedIn("");
        PersonalSettingActivity edit = open(PersonalSettingActivity.class,
                new Intent(app, PersonalSettingActivity.class).putExtra("isFirst", true));
        // Saving checks the avatar before the name, so with neither set the avatar message comes
        // first.
        assertEquals("头像不能为空哦", clickForToast(edit, R.id.savebtn));

        edit.findViewById(R.id.linear_head_portrait).performClick();
        // Choosing the camera opens ChoicePicActivity, which starts image capture for a result.
        // The test answers with an 80 by 60 solid bitmap in the data extra, the form a capture
        // result takes.
        pick(edit, ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera), ChoicePicActivity.class, choice -> {
            Intent camera = shadowOf(choice).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF3366CC);
            shadowOf(choice).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        });
        pick(edit, edit.findViewById(R.id.linear_sex), ChooseSexActivity.class, sex -> {
            sex.findViewById(R.id.rb_female).performClick();
            sex.findViewById(R.id.sex_submit_tv).performClick();
        });
        // Picking female shows 女 on the profile, and after saving the server holds "0" for it.
        assertEquals("女", text(edit, R.id.tv_sex));
        assertEquals("姓名不能为空哦", clickForToast(edit, R.id.savebtn));
        pick(edit, edit.findViewById(R.id.linear_name), ModifyNameActivtiy.class, name -> {
            type(name, R.id.ed_name, "李四");
            name.findViewById(R.id.btn_save).performClick();
        });

        // Saving uploads the name, sex and photo. The photo path stored locally matches the
        // user's, and fetching it from the server returns content.
        assertEquals("修改个人信息完成", clickForToast(edit, R.id.savebtn));
        assertTrue(edit.isFinishing());
        assertEquals("李四", user.name);
        assertEquals("0", user.sex);
        assertEquals(user.photo, LocalDbApi.getString("photo", ""));
        try (InputStream in = new URL(server().base + user.photo).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void changeMyPhoneFromTheProfile() {
        loggedIn("张三");
        PersonalSettingActivity edit = open(PersonalSettingActivity.class, new Intent(app, PersonalSettingActivity.class));
        pick(edit, edit.findViewById(R.id.linear_phone), ModifyPhoneActivtiy.class, phone -> {
            // Ten digits starting with 2 fail the format check and keep the screen open. The valid
            // number is then saved without waiting for a toast.
            type(phone, R.id.ed_phone, "2345678901");
            assertEquals("手机号格式不正确", clickForToast(phone, R.id.btn_save));
            assertFalse(phone.isFinishing());
            type(phone, R.id.ed_phone, "13712345678");
            phone.findViewById(R.id.btn_save).performClick();
        });
        assertEquals("13712345678", LocalDbApi.getString("phone", ""));
        assertEquals("13712345678", text(edit, R.id.tv_phone));
    }

    @Test
    public void settingsLoadAndSaveEachSwitch() {
        Accounts.User user = loggedIn("张三");
        // Setting tel to "1" makes all three switches load as on; the wait covers the asynchronous
        // load.
        user.tel = "1";
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        CheckBox pub = settings.findViewById(R.id.info_pub);
        CheckBox tel = settings.findViewById(R.id.info_exchange_no_check);
        CheckBox push = settings.findViewById(R.id.info_push);
        await(() -> pub.isChecked() && tel.isChecked() && push.isChecked());

        // Each click turns one switch off, and the server records "0" for it. Push is also kept in
        // SPUtils, and the last check shows the other clicks left push unchanged.
        assertEquals("您关闭了推送通知", clickForToast(settings, R.id.info_push));
        await(() -> "0".equals(user.push) && "0".equals(SPUtils.get(app, "push", "")));
        settings.findViewById(R.id.info_exchange_no_check).performClick();
        await(() -> "0".equals(user.tel));
        settings.findViewById(R.id.info_pub).performClick();
        await(() -> "0".equals(user.basicInfo));
        assertEquals("0", user.push);
    }

    @Test
    public void settingsWithoutAPhoneSettingShowItOff() {
        // With no tel value the phone switch loads off; pub being checked shows the load has
        // finished.
        loggedIn("张三").tel = null;
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        CheckBox pub = settings.findViewById(R.id.info_pub);
        await(pub::isChecked);
        assertFalse(((CheckBox) settings.findViewById(R.id.info_exchange_no_check)).isChecked());
    }

    @Test
    public void aboutChecksTheVersion() {
        loggedIn("张三");
        AboutUsActivity about = open(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
        // The version label shows before the check, and the loading dialog hides once the server's
        // version reply arrives.
        assertEquals("V1.0.1", text(about, R.id.tv_version_check));
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        about.findViewById(R.id.relative_version).performClick();
        assertEquals("当前已是最新版本", dialogText());

        // Raising the server's version code to 2 makes a freshly opened screen offer the update.
        // The finally block puts 1 back so other tests see the original row.
        server().accounts.versions.get("1").put("code", "2");
        try {
            AboutUsActivity newer = open(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
            Dialog newerLoading = ShadowDialog.getLatestDialog();
            await(() -> !newerLoading.isShowing());
            newer.findViewById(R.id.relative_version).performClick();
            assertEquals("发现新版本，是否立即下载更新？", dialogText());
        } finally {
            server().accounts.versions.get("1").put("code", "1");
        }
    }

    @Test
    public void aboutWithoutAVersionRowOffersNoUpdate() {
        loggedIn("张三");
        // The current endpoint is kept so that the empty ok reply can be swapped back out in
        // finally. An empty reply reads as no newer version.
        LenderServer.Endpoint version = endpoint("/api/common/version");
        server().on("/api/common/version", call -> Reply.ok());
        try {
            AboutUsActivity about = open(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
            Dialog loading = ShadowDialog.getLatestDialog();
            await(() -> !loading.isShowing());
            about.findViewById(R.id.relative_version).performClick();
            assertEquals("当前已是最新版本", dialogText());
        } finally {
            server().on("/api/common/version", version);
        }
    }
}
