/*
 * Drives the loan-demand screens under Robolectric against the LenderServer from TestSupport: the
 * two-step create flow and its option picker, the matched-products list, the my-demands manager
 * and the demand detail. setUp makes a fresh user that the app treats as anonymous (isLogin false,
 * anonymous_userId set) with a bound token. It also empties the dictionary lists, so tests that
 * need options call loadDictionaries to refill them from the server's enumValue reply. Demands are
 * seeded directly with createDemand through post. Tests then open activities with explicit Intents
 * and check views, toasts, activity results and the server's Demands records. tearDown closes the
 * create screens left in AppUtils' static group.
 */
package com.elralio.yidongjinrong.main;

import static com.elralio.yidongjinrong.TestSupport.await;
import static com.elralio.yidongjinrong.TestSupport.endpoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.TestSupport;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.common.activities.WebViewActivity2;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.main.adapter.BankLoanAdapter;
import com.elralio.yidongjinrong.main.activity.BankLoanActivity;
import com.elralio.yidongjinrong.main.activity.CreateDemandActivity;
import com.elralio.yidongjinrong.main.activity.CreateDemandActivity_N;
import com.elralio.yidongjinrong.main.activity.DemandDetailActivity;
import com.elralio.yidongjinrong.main.activity.PopActivity;
import com.elralio.yidongjinrong.main.activity.ProductDetailsActivity;
import com.elralio.yidongjinrong.main.activity.SwitchingRequirementsActivity;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult.LoanDemandInfo;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;
import com.elralio.yidongjinrong.net.bean.MatchProductsResult.MatchProducts;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lenderserver.Accounts;
import lenderserver.Demands;
import lenderserver.LenderServer;
import lenderserver.Reply;

/** Loan demands: create (steps 1 and 2, the option picker), matched products, manage, details. */
@RunWith(RobolectricTestRunner.class)
public class LoanDemandsTest {
    /**
     * Field/value pairs for a personal demand, passed to createDemand; even indices are keys and
     * odd indices their values.
     */
    private static final String[] PERSONAL = {"identity.id", "id1", "guaranteeCondition.id", "gc1",
            "purpose.id", "pu1", "requireMoney", "20", "loanLimit.id", "ll12"};
    /**
     * A company demand: besides the five criteria it adds industry ix4 and four company figures,
     * which the edit test finds prefilled in step 2.
     */
    private static final String[] COMPANY = {"identity.id", "id3", "guaranteeCondition.id", "gc2",
            "purpose.id", "pu2", "requireMoney", "300", "loanLimit.id", "ll24", "industry.id", "ix4",
            "turnoverOfYear", "800", "netincomeOfYear", "90", "companyTerm", "6", "staffOfNumber", "40"};
    private Accounts.User user;
    private String token;

    @Before
    public void setUp() {
        // System.nanoTime keeps the name unique, so demandsOf(user.id) holds only this test's
        // demands.
        user = TestSupport.server().accounts.addUser("demands-" + System.nanoTime(), "x", true);
        token = "demands-" + user.id;
        TestSupport.server().bind(token, user.id);
        LocalDbApi.update("accessToken", token);
        // Logged out, with anonymous_userId equal to the bound user's id, so the app's requests
        // still belong to this user.
        LocalDbApi.update("isLogin", false);
        LocalDbApi.update("anonymous_userId", user.id);
        LocalDbApi.update("name", "");
        LocalDbApi.update("sex", "");
        // GetDictionaryDataUtils is a singleton whose lists survive between tests. Purpose,
        // guarantee and identity are cleared here, and tests showing the create screens refill
        // them with loadDictionaries.
        GetDictionaryDataUtils dict = GetDictionaryDataUtils.getinstance();
        dict.setPurposeList(new ArrayList<>());
        dict.setGuaranteeConditionList(new ArrayList<>());
        dict.setIdentityList(new ArrayList<>());
    }

    /** The create screens join AppUtils' static group: leave none of them to the next test. */
    @After
    public void tearDown() {
        AppUtils.finishActivity2();
    }

    @Test
    public void step1RefusesEachMissingChoiceThenOpensStep2() throws Exception {
        loadDictionaries();
        CreateDemandActivity a = Robolectric.buildActivity(CreateDemandActivity.class).setup().get();
        View next = a.findViewById(R.id.release_demand_btn);
        // Each tap is refused with a toast naming the next missing field, in order: name, purpose,
        // guarantee, amount, term and identity.
        next.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.ed_name)).setText("张三");
        next.performClick();
        assertEquals("请选择您的用途", ShadowToast.getTextOfLatestToast());
        // pick clicks the grid item at that position; purpose position 1 is pu2, as the extras
        // checked below show.
        pick(a, R.id.labelGridview, 1);
        next.performClick();
        assertEquals("请选择您的担保方式", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.labelGridview_1, 1);
        // Picking a guarantee also shows its hint text.
        assertEquals("抵押：以房产、车辆等财产作抵押", text(a, R.id.tv_guarantee_condition_hint));
        next.performClick();
        assertEquals("额度不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_total_investment)).setText("50");
        next.performClick();
        assertEquals("贷款期限不能为空", ShadowToast.getTextOfLatestToast());
        // tv_annual_income opens the term picker, PopActivity; receiveResult feeds back the result
        // PopActivity would return.
        a.findViewById(R.id.tv_annual_income).performClick();
        Intent pop = shadowOf(a).getNextStartedActivity();
        assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
        shadowOf(a).receiveResult(pop, Activity.RESULT_OK, new Intent().putExtra("label", "24个月").putExtra("id", "ll24"));
        // The label 24个月 (24 months) is shown as 2年 (2 years): the screen turns month counts into
        // years.
        assertEquals("2年", text(a, R.id.tv_annual_income));
        next.performClick();
        assertEquals("请选择您的身份", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.labelGridview_2, 0);
        next.performClick();
        // Step 2 receives the whole of step 1 as extras; identityStr and identityId are the label
        // and id at identity position 0.
        Bundle b = shadowOf(a).getNextStartedActivity().getExtras();
        assertEquals("pu2|gc2|50|ll24|个人|id1|张三|1", String.join("|", b.getString("purposeId"),
                b.getString("guaranteeConditionId"), b.getString("requireMoney"), b.getString("loanLimitId"),
                b.getString("identityStr"), b.getString("identityId"), b.getString("nameStr"), b.getString("gender")));
    }

    @Test
    public void step2ShowsTheIdentitysPanelAndSubmitsTheDemand() throws Exception {
        loadDictionaries();
        // For each non-personal identity, step 2 shows only that identity's panel, hides the
        // personal panel and offers a tag grid of the matching size.
        String[] identities = {"个体户", "公司", "小微企业"};
        int[] panels = {R.id.linear_getihu, R.id.linear_qiye, R.id.linear_xiaoweiqiye};
        int[] tags = {3, 1, 3};
        for (int i = 0; i < 3; i++) {
            Activity n = Robolectric.buildActivity(CreateDemandActivity_N.class, step2(identities[i])).setup().get();
            assertEquals(View.VISIBLE, n.findViewById(panels[i]).getVisibility());
            assertEquals(View.GONE, n.findViewById(R.id.linear_geren).getVisibility());
            assertEquals(tags[i], ((AdapterView<?>) n.findViewById(R.id.labelGridview)).getAdapter().getCount());
        }
        CreateDemandActivity_N a = Robolectric.buildActivity(CreateDemandActivity_N.class, step2("个人")).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_geren).getVisibility());
        // linear_age opens PopActivity with the age title; the returned ag2 is shown by its label.
        a.findViewById(R.id.linear_age).performClick();
        Intent pop = shadowOf(a).getNextStartedActivity();
        assertEquals("年龄选择", pop.getStringExtra("title"));
        shadowOf(a).receiveResult(pop, Activity.RESULT_OK, new Intent().putExtra("label", "26-35岁").putExtra("id", "ag2"));
        assertEquals("26-35岁", text(a, R.id.tv_age));
        AdapterView<?> grid = a.findViewById(R.id.labelGridview);
        ((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.cb_multiselect)).performClick();
        // another tag ticked; each ticked row drawn again in the other's view, as scrolling does, stays ticked
        View fund = grid.getAdapter().getView(1, null, grid);
        ((CheckBox) fund.findViewById(R.id.cb_multiselect)).performClick();
        // Position 2 and then position 1 are drawn into fund's view, and both keep their ticks, so
        // the checked state follows the position, not the view.
        assertTrue(((CheckBox) grid.getAdapter().getView(2, fund, grid).findViewById(R.id.cb_multiselect)).isChecked());
        assertTrue(((CheckBox) grid.getAdapter().getView(1, fund, grid).findViewById(R.id.cb_multiselect)).isChecked());
        a.findViewById(R.id.release_demand_btn).performClick();
        // peek waits without removing the intent, so getNextStartedActivity below still returns
        // it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bank = shadowOf(a).getNextStartedActivity();
        assertEquals(BankLoanActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("releaseSuccess", bank.getStringExtra("releaseSuccess"));
        assertTrue(a.isFinishing());
        // demandsOf lists the newest demand first, and its id must be the one in the list handed
        // to BankLoanActivity.
        Demands.Demand d = TestSupport.server().demands.demandsOf(user.id).get(0);
        assertEquals(d.id, ((List<LoanDemandInfo>) bank.getSerializableExtra("list")).get(0).demandId);
        // Money 50, name and sex come from the extras and age ag2 from the picker. hasCar 1
        // follows the tick at grid position 2; hasHouse was never ticked and is sent as 0.
        assertEquals("50|ag2|1|0|张三|1", String.join("|", d.fields.get("requireMoney"), d.fields.get("age.id"),
                d.fields.get("hasCar"), d.fields.get("hasHouse"), d.fields.get("userName"), d.fields.get("sex")));
        // hasLocalFund is 1 from the tick on the fund row at position 1.
        assertEquals("1", d.fields.get("hasLocalFund"));
    }

    @Test
    public void popReturnsTheTappedOption() throws Exception {
        loadDictionaries();
        // The picker gets its options as the list extra, here the four age options loaded by
        // loadDictionaries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopActivity.class)
                .putExtra("title", "年龄选择").putExtra("list", GetDictionaryDataUtils.getinstance().getAgeList());
        PopActivity a = Robolectric.buildActivity(PopActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        // Tapping row 1 sets RESULT_OK with that option's label and id, then finishes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("26-35岁 ag2", shadowOf(a).getResultIntent().getStringExtra("label") + " "
                + shadowOf(a).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void matchedProductsAfterTheAnimationThenRowsCardAndEmptyState() throws Exception {
        JSONObject row = createDemand(PERSONAL);
        ArrayList<LoanDemandInfo> rows = new ArrayList<>(List.of(row.toJavaObject(LoanDemandInfo.class)));
        // releaseSuccess makes the screen play the ac_loan_gif animation before the matches
        // appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankLoanActivity.class)
                .putExtra("releaseSuccess", "releaseSuccess").putExtra("list", rows);
        BankLoanActivity a = Robolectric.buildActivity(BankLoanActivity.class, intent).setup().get();
        assertEquals("20万 1年 已发布", text(a, R.id.tv_limit) + " " + text(a, R.id.tv_regional) + " " + text(a, R.id.tv_state));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ac_loan_gif).getVisibility());
        ListView list = a.findViewById(R.id.listview);
        // Advances the main looper clock by 6 seconds, so the animation's delay ends without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> rows(list) > 0);
        // 7 of the 9 seed products meet at least three of the demand's five criteria; 3 meet all five
        assertEquals(7, rows(list));
        assertEquals(View.GONE, a.findViewById(R.id.ac_loan_gif).getVisibility());
        View first = row(list, 0);
        // Row 0 is a full match, so it shows 5 stars and opens one of the three full matches, p01,
        // p04 or p07.
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingBar)).getRating(), 0f);
        first.findViewById(R.id.main_content).performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra("productId").matches("p0[147]"));
        // tv_state opens the interest calculator in WebViewActivity2 with type 2 and the amount in
        // the url.
        first.findViewById(R.id.tv_state).performClick();
        Intent calculator = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), calculator.getComponent().getClassName());
        assertEquals(2, calculator.getIntExtra("type", 0));
        assertTrue(calculator.getStringExtra("url").contains("/wx/InterestCalculator.html?money="));
        // Tapping the demand header passes that demand's id to the next screen.
        a.findViewById(R.id.relative_selecte_info).performClick();
        assertEquals(row.getString("demandId"), shadowOf(a).getNextStartedActivity().getStringExtra("demandId"));
        // pull to refresh loads page 1 again in place of the rows
        Object shown = list.getItemAtPosition(list.getHeaderViewsCount());
        pull(list);
        // Compares by identity, not equals: a refresh replaces the row objects, so the first item
        // becomes a different instance.
        await(() -> list.getItemAtPosition(list.getHeaderViewsCount()) != shown);
        assertEquals(7, rows(list));

        // a demand that no product suits, opened from the demand list (listModel)
        LoanDemandInfo none = createDemand("identity.id", "id3", "guaranteeCondition.id", "gc4", "purpose.id", "pu6",
                "requireMoney", "5000", "loanLimit.id", "ll60").toJavaObject(LoanDemandInfo.class);
        // listModel carries a single demand, as the demand list sends it. No product suits this
        // one, so linear_net_none shows.
        BankLoanActivity b = Robolectric.buildActivity(BankLoanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BankLoanActivity.class).putExtra("listModel", none)).setup().get();
        await(() -> b.findViewById(R.id.linear_net_none).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRecycledProductRowWithNoLogoShowsTheDefaultOne() {
        // A bare Activity hosts the adapter, so BankLoanAdapter is tested without the
        // matched-products screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MatchProducts icbc = new MatchProducts();
        icbc.logo = "/userfiles/banks/icbc.png";
        // One product has a logo path and one has none; the second is drawn into the first's view.
        BankLoanAdapter adapter = new BankLoanAdapter(host, List.of(icbc, new MatchProducts()), host);
        ListView parent = new ListView(host);
        View row = adapter.getView(0, null, parent);
        ImageView logo = row.findViewById(R.id.img_bank);
        // Waits until the logo has loaded as a RoundedDrawable, so the reuse below starts from a
        // view that shows a real logo.
        await(() -> logo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        adapter.getView(1, row, parent);
        // The reused view must fall back to bank_logo instead of keeping the previous product's
        // logo.
        assertEquals(R.drawable.bank_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void manageDemandsSwitchCancelDeleteReleaseAndCreate() throws Exception {
        JSONObject personal = createDemand(PERSONAL);
        JSONObject company = createDemand(COMPANY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchingRequirementsActivity.class)
                .putExtra("from", "requirements").putExtra("title", "我的需求");
        SwitchingRequirementsActivity s = Robolectric.buildActivity(SwitchingRequirementsActivity.class, intent).setup().get();
        ListView list = s.findViewById(R.id.listview);
        // Also waits for the identity list, which this screen loads itself after setUp emptied it.
        await(() -> rows(list) == 2 && !GetDictionaryDataUtils.getinstance().getIdentityList().isEmpty());
        // The company demand, created last, is row 0.
        assertEquals(company.getString("demandName"), text(row(list, 0), R.id.tv_money_number));
        // tap the other demand: it becomes current and its matches open
        list.performItemClick(row(list, 1), 2, 1);
        await(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent bank = shadowOf(s).getNextStartedActivity();
        assertEquals(personal.getString("demandId"), ((LoanDemandInfo) bank.getSerializableExtra("listModel")).demandId);
        // current is checked on the server's demand record, not only on screen.
        assertTrue(demand(personal).current);
        // delete the company demand after the confirm dialog
        row(list, 0).findViewById(R.id.linear_delete_top).performClick();
        confirm();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting sets status 4, cancelling sets 3, and re-release sets 2 again, the status
        // createDemand publishes with.
        assertEquals("4", demand(company).status);
        assertEquals(1, rows(list));
        // cancel the personal demand; the reload shows it cancelled, with re-release offered
        TextView call = row(list, 0).findViewById(R.id.tv_call_single);
        // While published, the row's button offers to cancel; after a cancel the same button
        // offers to re-release.
        assertEquals("取消发布", call.getText().toString());
        call.performClick();
        confirm();
        await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 1 && "重新喊单".equals(
                text(row(list, 0), R.id.tv_call_single)));
        assertEquals("3", demand(personal).status);
        s.findViewById(R.id.tv_create_demand).performClick();
        assertEquals(CreateDemandActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Re-release from the cancelled row finishes the screen and starts the next one with
        // myReleaseSuccess.
        row(list, 0).findViewById(R.id.tv_call_single).performClick();
        await(() -> s.isFinishing());
        assertEquals("重新发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("myReleaseSuccess", shadowOf(s).getNextStartedActivity().getStringExtra("myReleaseSuccess"));
        assertEquals("2", demand(personal).status);
    }

    @Test
    public void editPrefillsStep1AndResendsOnlyWhatChanged() throws Exception {
        loadDictionaries();
        // Name and sex are set so step 1 opens with them already filled in.
        LocalDbApi.update("name", "张三");
        LocalDbApi.update("sex", "1");
        createDemand(COMPANY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchingRequirementsActivity.class)
                .putExtra("from", "requirements").putExtra("title", "我的需求");
        SwitchingRequirementsActivity s = Robolectric.buildActivity(SwitchingRequirementsActivity.class, intent).setup().get();
        ListView list = s.findViewById(R.id.listview);
        await(() -> rows(list) == 1);
        // tv_change_demand starts step 1 for editing, and that intent is built into a real
        // CreateDemandActivity.
        row(list, 0).findViewById(R.id.tv_change_demand).performClick();
        await(() -> shadowOf(s).peekNextStartedActivity() != null);
        CreateDemandActivity step1 = Robolectric.buildActivity(CreateDemandActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("300", text(step1, R.id.et_total_investment));
        AdapterView<?> purposes = step1.findViewById(R.id.labelGridview);
        // The company demand's purpose pu2 is preselected at position 1.
        assertTrue(purposes.getAdapter().getView(1, null, purposes).findViewById(R.id.text_item_name).isSelected());
        step1.findViewById(R.id.release_demand_btn).performClick();
        // The same step-2 intent is built three times below, so each variant starts from the
        // unchanged demand.
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        // nothing changed and released just now: step 2 closes without sending
        CreateDemandActivity_N same = Robolectric.buildActivity(CreateDemandActivity_N.class, toStep2).setup().get();
        assertEquals("信息技术", text(same, R.id.tv_industry_category));
        same.findViewById(R.id.release_demand_btn).performClick();
        assertTrue(same.isFinishing());
        // Nothing was sent: the screen finished and started nothing.
        assertNull(shadowOf(same).getNextStartedActivity());
        // ticking the tag the demand lacked is a change: it is sent
        CreateDemandActivity_N ticked = Robolectric.buildActivity(CreateDemandActivity_N.class, toStep2).setup().get();
        AdapterView<?> tags = ticked.findViewById(R.id.labelGridview);
        ((CheckBox) tags.getAdapter().getView(0, null, tags).findViewById(R.id.cb_multiselect)).performClick();
        ticked.findViewById(R.id.release_demand_btn).performClick();
        await(() -> shadowOf(ticked).getNextStartedActivity() != null);
        // Tag 0 is hasLocationRegister; the newest demand, at index 0, is the one just sent.
        assertEquals("1", TestSupport.server().demands.demandsOf(user.id).get(0).fields.get("hasLocationRegister"));
        // a changed figure is sent again as the user's new current demand
        CreateDemandActivity_N changed = Robolectric.buildActivity(CreateDemandActivity_N.class, toStep2).setup().get();
        ((EditText) changed.findViewById(R.id.et_staff_number)).setText("45");
        changed.findViewById(R.id.release_demand_btn).performClick();
        await(() -> shadowOf(changed).peekNextStartedActivity() != null);
        List<Demands.Demand> mine = TestSupport.server().demands.demandsOf(user.id);
        // Every sent change adds a demand: one from createDemand, one from the tick and one here,
        // making 3.
        assertEquals(3, mine.size());
        // The new demand carries the edited staff count alongside the unchanged industry ix4.
        assertEquals("45 ix4", mine.get(0).fields.get("staffOfNumber") + " " + mine.get(0).fields.get("industry.id"));
    }

    @Test
    public void deletingTheLastDemandThenCreatingOneShowsTheListAgain() throws Exception {
        createDemand(PERSONAL);
        // The controller is kept so the test can pause and resume the screen, which reloads the
        // list.
        ActivityController<SwitchingRequirementsActivity> c = Robolectric.buildActivity(SwitchingRequirementsActivity.class,
                new Intent().putExtra("from", "requirements")).setup();
        ListView list = c.get().findViewById(R.id.listview);
        await(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.linear_delete_top).performClick();
        confirm();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // With no demands left the list itself is hidden; after a new demand and a resume it must
        // show again.
        assertEquals(View.GONE, list.getVisibility());
        createDemand(COMPANY);
        c.pause().resume();
        await(() -> rows(list) == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void reloadAfterLoadMoreReplacesTheRows() throws Exception {
        for (int i = 0; i < 11; i++) {
            createDemand(PERSONAL);
        }
        ActivityController<SwitchingRequirementsActivity> c = Robolectric.buildActivity(SwitchingRequirementsActivity.class,
                new Intent().putExtra("from", "requirements")).setup();
        ListView list = c.get().findViewById(R.id.listview);
        await(() -> rows(list) == 10);
        // The footer is the last adapter item, and its first child is the load-more control.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        ((ViewGroup) footer).getChildAt(0).performClick();
        await(() -> rows(list) == 11);
        // pause and resume trigger a reload; idle runs the posted work before the wait.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for fewer than 11 rows and then asserting 10 shows that the reload replaced the
        // rows with page 1 instead of appending to them.
        await(() -> rows(list) < 11);
        assertEquals(10, rows(list));
        // Each project number appears only once, so page 1 was not merged with the old rows.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            assertTrue(ids.add(text(row(list, i), R.id.tv_project_number)));
        }
        // a cancel after a load-more reloads page 1 too
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        await(() -> rows(list) == 11);
        // Cancelling after a load-more must also reload page 1, leaving 10 rows.
        row(list, 0).findViewById(R.id.tv_call_single).performClick();
        confirm();
        await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) > 0);
        assertEquals(10, rows(list));
    }

    @Test
    public void detailShowsTheDemandItsTagsAndIdentityLines() throws Exception {
        // hasHouse 0 adds no tag; car and marriage become the two tags, and age and annual income
        // become identity lines.
        JSONObject row = createDemand(concat(PERSONAL, "hasCar", "1", "hasMarriage", "1", "hasHouse", "0",
                "age.id", "ag2", "incomeOfYear.id", "in3"));
        DemandDetailActivity a = Robolectric.buildActivity(DemandDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DemandDetailActivity.class)
                        .putExtra("demandId", row.getString("demandId"))).setup().get();
        // The detail loads asynchronously, so a non-empty title means it has arrived.
        await(() -> text(a, R.id.tv_loan_number).length() > 0);
        // The title joins amount and purpose; amount 20 shows as 20万 and term ll12 as 1年.
        assertEquals("20万个人消费 20万 1年 个人", text(a, R.id.tv_loan_number) + " " + text(a, R.id.tv_money) + " "
                + text(a, R.id.tv_loan_period) + " " + text(a, R.id.tv_identity));
        AdapterView<?> tags = a.findViewById(R.id.gridview);
        assertEquals("有车 已婚", tags.getAdapter().getItem(0) + " " + tags.getAdapter().getItem(1));
        AdapterView<?> lines = a.findViewById(R.id.listview);
        assertEquals("年收入：10-20万 年龄：26-35岁", lines.getAdapter().getItem(0) + " " + lines.getAdapter().getItem(1));
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_data).getVisibility());

        // An unknown demand id only produces a toast.
        Robolectric.buildActivity(DemandDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DemandDetailActivity.class).putExtra("demandId", "d-none")).setup();
        await(() -> "需求不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailOfADemandWithoutRowsShowsTheNoDataHint() throws Exception {
        String path = "/api/c/loanDemandDetail";
        LenderServer.Endpoint own = endpoint(path);
        // The detail endpoint answers with an empty page, so the screen gets no rows and shows
        // tv_no_data.
        TestSupport.server().on(path, call -> Reply.page(List.of(), 0));
        try {
            DemandDetailActivity a = Robolectric.buildActivity(DemandDetailActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), DemandDetailActivity.class).putExtra("demandId", "d-removed")).setup().get();
            await(() -> a.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        } finally {
            TestSupport.server().on(path, own);
        }
    }

    @Test
    public void matchedProductsStopListeningForMatchesWhenClosed() throws Exception {
        // MsgCenter keeps its listeners in a private static map keyed by action; reflection reads
        // it to count BankLoanActivity's registration.
        Field f = MsgCenter.class.getDeclaredField("listeners");
        f.setAccessible(true);
        Map<String, List<?>> listeners = (Map<String, List<?>>) f.get(null);
        ActivityController<BankLoanActivity> c = Robolectric.buildActivity(BankLoanActivity.class).setup();
        List<?> pipei = listeners.get("android.action.PIPEI");
        int open = pipei.size();
        // Destroying the screen must remove exactly the one listener it added for PIPEI.
        c.pause().stop().destroy();
        assertEquals(open - 1, pipei.size());
    }

    private Demands.Demand demand(JSONObject row) {
        return TestSupport.server().demands.demand(row.getString("demandId"));
    }

    private static String[] concat(String[] a, String... b) {
        // Copies a into a fresh list, so the shared PERSONAL and COMPANY arrays are never changed.
        List<String> all = new ArrayList<>(List.of(a));
        all.addAll(List.of(b));
        return all.toArray(new String[0]);
    }

    private static Intent step2(String identity) {
        // Step-2 extras as step 1 would send them, with isUpdate false for a new demand and the
        // identity label chosen by the caller.
        return new Intent(RuntimeEnvironment.getApplication(), CreateDemandActivity_N.class)
                .putExtra("purposeId", "pu1").putExtra("guaranteeConditionId", "gc1").putExtra("requireMoney", "50")
                .putExtra("loanLimitId", "ll12").putExtra("identityStr", identity).putExtra("identityId", "id1")
                .putExtra("isUpdate", false).putExtra("nameStr", "张三").putExtra("gender", "1");
    }

    private static void pick(Activity a, int gridId, int position) {
        AdapterView<?> grid = a.findViewById(gridId);
        // The position serves as both position and id, and getView with null builds a fresh row
        // for the click.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The adapter's data rows (without the pull header and the load-more footer), as row(...) reads them. */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Shifts by the header count so index 0 is the first data row; the view is newly built,
        // not the one on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static void pull(ListView list) {
        // A synthetic drag: down at y 10, moves every 120 px from 60 to 900, then up at 900, a
        // long enough downward pull to trigger refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 60; y <= 900; y += 120) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    private static void confirm() {
        // tv_dialog_two is the confirm button of the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two).performClick();
    }

    private void loadDictionaries() throws Exception {
        // The first row of the enumValue reply holds every option list this test fills in.
        JSONObject row = post("/api/common/enumValue", "type", "").getJSONObject("data").getJSONArray("rows").getJSONObject(0);
        EnumValueResult.EnumValueInfo info = row.toJavaObject(EnumValueResult.EnumValueInfo.class);
        GetDictionaryDataUtils dict = GetDictionaryDataUtils.getinstance();
        dict.setPurposeList(info.biz_loan_demand_purpose);
        dict.setGuaranteeConditionList(info.biz_loan_demand_guaranteeCondition);
        dict.setIdentityList(info.biz_loan_demand_identity);
        dict.setLoanLimitList(info.biz_loan_demand_loanLimit);
        dict.setAgeList(info.biz_loan_demand_age);
    }

    /** Publishes a demand for the test's user straight on the stand-in; its LoanDemandInfo row. */
    private JSONObject createDemand(String... kv) throws Exception {
        // user.id, status 2 and type 1 are added to the caller's pairs; the first row of the reply
        // is the new demand.
        JSONArray rows = post("/api/c/loanDemand", concat(kv, "user.id", user.id, "status", "2", "type", "1"))
                .getJSONObject("data").getJSONArray("rows");
        return rows.getJSONObject(0);
    }

    private JSONObject post(String path, String... kv) throws Exception {
        // The token leads the body so the server attributes the request to the test's user; values
        // are URL-encoded, keys are not.
        StringBuilder body = new StringBuilder("accessToken=" + token);
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().base + path).openConnection();
        // setDoOutput together with writing the body makes this a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request; the whole JSON reply is returned so callers
        // can pick data.rows.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
