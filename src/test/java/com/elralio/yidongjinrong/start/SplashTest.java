/*
 * Checks the splash screen and the first-run guide under Robolectric, with the test server and a
 * fixed device position set before each test. The splash starts a data service, loads the
 * dictionary, a token and the location, then opens the guide on the first run and the home screen
 * afterwards. The back key needs two presses to leave. HomePageTest's until and next helpers poll
 * for, and read, the screen each activity starts next.
 */
package com.elralio.yidongjinrong.start;

import static com.elralio.yidongjinrong.start.HomePageTest.next;
import static com.elralio.yidongjinrong.start.HomePageTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.common.activities.DataService;
import com.elralio.yidongjinrong.common.activities.FlashActivity;
import com.elralio.yidongjinrong.common.activities.GuideActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The start: the splash, the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        TestSupport.server();
        // A fixed position lets the splash fill in the city and district asserted below.
        System.setProperty("baidu.location", "22.546,113.95");
        // These are emptied so the assertions show that the splash itself loaded the values.
        AppUtils.province = AppUtils.city = AppUtils.district = "";
        GetDictionaryDataUtils.getinstance().setPurposeList(new ArrayList<>());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("baidu.location");
        HomePageTest.drain();
    }

    @Test
    public void theSplashPreparesTheAppThenOpensTheGuideOnceAndHomeAfter() {
        FlashActivity first = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // The data service must be the first service the splash starts.
        assertEquals(DataService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        until(() -> GuideActivity.class.getName().equals(next(first)));
        assertFalse(GetDictionaryDataUtils.getinstance().getPurposeList().isEmpty());
        assertFalse(LocalDbApi.getString("accessToken", "").isEmpty());
        assertEquals("南山区", AppUtils.district);
        assertEquals("深圳市", AppUtils.city);
        assertTrue(first.isFinishing());

        // A second splash in the same run skips the guide, so the first run is remembered across
        // activities.
        FlashActivity second = Robolectric.buildActivity(FlashActivity.class).setup().get();
        until(() -> HomePageActivity.class.getName().equals(next(second)));
    }

    @Test
    public void backOnceKeepsTheNextScreenBackTwiceLeaves() {
        FlashActivity first = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // A single back press only warns with a toast and keeps the splash open, and the timed
        // move to the guide still happens.
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        until(() -> GuideActivity.class.getName().equals(next(first)));

        FlashActivity a = Robolectric.buildActivity(FlashActivity.class).setup().get();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two presses in a row finish the splash. Letting two seconds pass afterwards shows that
        // no pending move starts a screen once the splash has gone.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next(a));
    }

    @Test
    public void theGuideEndsInTheHomeScreen() {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Button button = a.findViewById(R.id.btn_guide);
        // The first two clicks page through the guide and start nothing. The third click, made
        // once the button shows its final label, opens home and finishes the guide.
        button.performClick();
        button.performClick();
        assertEquals("立即体验", button.getText().toString());
        assertEquals(null, next(a));
        button.performClick();
        assertEquals(HomePageActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }
}
