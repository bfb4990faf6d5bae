/*
 * Walks from the launcher screen to the home screen. It opens each screen named by the launch
 * intent or by the previous screen, waits for that screen to start the next one, and stops at
 * HomePageActivity. It then waits for the map's bubble and the nearby markers and prints them,
 * along with the server address, the position and each screen it passes.
 */
package com.elralio.yidongjinrong.start;

import static com.elralio.yidongjinrong.start.HomePageTest.bubble;
import static com.elralio.yidongjinrong.start.HomePageTest.markers;
import static com.elralio.yidongjinrong.start.HomePageTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.common.activities.GuideActivity;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README, "Start"): runs the manifest's launcher activity under Robolectric with the
 * stand-in server up, goes through the first-run guide as a user would, and prints each screen it
 * passes through. Its name keeps it out of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("[start] stand-in server at " + TestSupport.server().base);
        // A position passed with -Dbaidu.location is kept; the fixed one is set only when none is
        // given.
        if (System.getProperty("baidu.location") == null) {
            System.setProperty("baidu.location", "22.546,113.95");
        }
        System.out.println("[start] device position (baidu.location): " + System.getProperty("baidu.location"));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(intent);
        while (!(screen instanceof HomePageActivity)) {
            final Activity current = screen;
            // A one-slot array carries the started intent out of the lambda, which cannot assign a
            // local variable.
            final Intent[] next = new Intent[1];
            until(() -> {
                // The guide needs clicks to move on, so each poll clicks its button until a next
                // screen has started; the other screens move on by themselves.
                if (current instanceof GuideActivity) {
                    current.findViewById(R.id.btn_guide).performClick();
                }
                return (next[0] = shadowOf(current).getNextStartedActivity()) != null;
            });
            screen = open(next[0]);
        }
        Activity home = screen;
        until(() -> !markers(home).isEmpty() && !bubble(home).isEmpty());
        System.out.println("[start]   map: " + bubble(home) + "; credit managers nearby: " + markers(home));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The screen type comes from the intent's component name; a class that is missing or is
        // not an Activity throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[start] screen: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
