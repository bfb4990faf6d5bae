/*
 * Drives the three-step manual location picker under Robolectric with the test server running:
 * provinces, then cities, then districts, each shown as a letter-grouped list that loads after the
 * screen starts. setUp seeds the shared AppUtils location fields that these screens read and
 * write, so every test starts from the same located address and an empty manual choice. The
 * helpers read and tap rows through views the adapter builds on demand, so no layout pass is
 * needed except where the test checks scrolling.
 */
package com.elralio.yidongjinrong.start;

import static com.elralio.yidongjinrong.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.widgets.LettersOverlayListView;
import com.elralio.yidongjinrong.common.widgets.SideBar;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;
import com.elralio.yidongjinrong.main.activity.LocationActivity;
import com.elralio.yidongjinrong.main.activity.LocationCityActivity;
import com.elralio.yidongjinrong.main.activity.LocationDistrictActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choosing a location by hand: the located address, the lists by letter, the district's choice. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        HomePageTest.forgetHomeScreens();
        // The located address is tab-separated; the first test expects the screen to show it
        // unchanged and to append the street once it is chosen.
        AppUtils.locationAddressDetail = "广东\t深圳市\t南山区";
        AppUtils.locationaddressDetailTostreet = "科技南路12号";
        AppUtils.city = "深圳市";
        // The sd_ fields are emptied so the assertions can only pass if a tap writes them.
        AppUtils.sd_addressDetail = "";
        AppUtils.sd_city = "";
    }

    /**
     * The rows live in the ListView wrapped inside the LettersOverlayListView, not in the widget
     * itself.
     */
    static ListView list(Activity a) {
        return ((LettersOverlayListView) a.findViewById(R.id.lettersListview)).getmOverlayListView();
    }

    /** The rows' names, and the letter heading shown above a row ("" for none). */
    static List<String> rows(ListView lv) {
        // Each row is built fresh from the adapter, so the result reflects the adapter's data and
        // headings rather than what is laid out. A heading appears only on the first row of a
        // letter group: 上海市 gives "S:上海市", but the next row, 四川省, is also under S and gets no
        // heading. An adapter that is still null gives an empty list.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            TextView letter = row.findViewById(R.id.tv_letter);
            rows.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
                    + ((TextView) row.findViewById(R.id.tv_location)).getText());
        }
        return rows;
    }

    static void tap(ListView lv, int position) {
        // Clicks the row's main_content child, where the click handler sits, on a freshly built
        // row, so the row need not be on screen.
        lv.getAdapter().getView(position, null, lv).findViewById(R.id.main_content).performClick();
    }

    private static <T extends Activity> T loaded(Class<T> type, Intent intent) {
        // The lists load after setup, so the caller only gets the screen once its adapter exists;
        // reading rows straight after setup could otherwise find none.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> list(a).getAdapter() != null);
        return a;
    }

    @Test
    public void tappingTheLocatedAddressTakesItAsTheChoice() {
        // Clicking the located address appends the street, records the city as the manual choice
        // and closes the screen.
        LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
        TextView located = a.findViewById(R.id.current_positioning_City);
        assertEquals("广东\t深圳市\t南山区", located.getText().toString());
        located.performClick();
        assertEquals("广东\t深圳市\t南山区科技南路12号", AppUtils.sd_addressDetail);
        assertEquals("深圳市", AppUtils.sd_city);
        assertTrue(a.isFinishing());
    }

    @Test
    public void listsGoFromProvinceToCityToDistrictByLetter() {
        LocationActivity provinces = loaded(LocationActivity.class, null);
        ListView lv = list(provinces);
        // Rows come sorted by initial letter, and the two S provinces share one heading.
        assertEquals(List.of("B:北京市", "G:广东省", "S:上海市", "四川省", "Z:浙江省"), rows(lv));

        // the letter index beside the list jumps to the letter's group and shows the letter
        SideBar bar = (SideBar) ((LettersOverlayListView) provinces.findViewById(R.id.lettersListview)).getChildAt(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Robolectric gives the bar no size, so it is laid out 270 px tall by hand. The touch at y
        // = 18 * 10 + 5 = 185 lands in the middle of the band the test expects to map to S.
        bar.layout(0, 0, 30, 270);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 18 * 10 + 5, 0));
        TextView overlay = provinces.findViewById(R.id.dialog);
        assertEquals("S", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Measuring and laying out the list at 60 px tall makes the jump visible: position 2, the
        // first S row, is now the first row shown.
        lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 320, 60);
        assertEquals(2, lv.getFirstVisiblePosition());

        // Position 1 is 广东省. Its name goes to the city screen as the province extra, and the city
        // screen is then built from that same intent.
        tap(lv, 1);
        Intent toCities = shadowOf(provinces).getNextStartedActivity();
        assertEquals(LocationCityActivity.class.getName(), toCities.getComponent().getClassName());
        assertEquals("广东省", toCities.getStringExtra("province"));

        LocationCityActivity cities = loaded(LocationCityActivity.class, toCities);
        assertEquals(List.of("G:广州市", "S:深圳市"), rows(list(cities)));
        tap(list(cities), 1);
        Intent toDistricts = shadowOf(cities).getNextStartedActivity();
        assertEquals(LocationDistrictActivity.class.getName(), toDistricts.getComponent().getClassName());
        assertEquals("深圳市", toDistricts.getStringExtra("city"));

        LocationDistrictActivity districts = loaded(LocationDistrictActivity.class, toDistricts);
        assertEquals(List.of("F:福田区", "N:南山区"), rows(list(districts)));
    }

    @Test
    public void tappingADistrictChoosesItClosesTheThreeScreensAndMovesTheHomeMap() {
        // The property sets the device position that the home screen locates from; tearDown clears
        // it.
        System.setProperty("baidu.location", "22.546,113.95");
        AppUtils.province = "广东省";
        AppUtils.district = "南山区";
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The home map must show its first three markers before the choice, so that the later
        // change of markers can be told apart.
        HomePageTest.until(() -> HomePageTest.markers(home).size() == 3);
        LocationActivity provinces = loaded(LocationActivity.class, null);
        // The three screens are opened directly with the extras the previous step would pass, so
        // all three are live when the district is tapped.
        LocationCityActivity cities = loaded(LocationCityActivity.class, new Intent()
                .putExtra("province", "广东省").putExtra("provinceId", "440000"));
        LocationDistrictActivity districts = loaded(LocationDistrictActivity.class, new Intent()
                .putExtra("province", "广东省").putExtra("city", "深圳市").putExtra("cityid", "440300"));
        // Row 0 is 福田区. Choosing it writes province, city and district into AppUtils and closes
        // every picker screen at once.
        tap(list(districts), 0);
        assertEquals("福田区", AppUtils.district);
        assertEquals("深圳市", AppUtils.city);
        assertEquals("广东省", AppUtils.province);
        assertEquals("广东省深圳市福田区", AppUtils.sd_addressDetail);
        assertEquals("您手动选择当前地址: 广东省 深圳市 福田区", ShadowToast.getTextOfLatestToast());
        assertTrue(provinces.isFinishing() && cities.isFinishing() && districts.isFinishing());
        // The home screen reloads its markers after the choice; the wait ends only when they
        // become exactly this list.
        HomePageTest.until(() -> HomePageTest.markers(home).equals(List.of("郭婷", "何亮", "林娜")));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the property and the home screens keeps this test's position and home screen
        // out of the next test.
        System.clearProperty("baidu.location");
        HomePageTest.forgetHomeScreens();
        HomePageTest.drain();
    }
}
