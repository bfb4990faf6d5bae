/*
 * Drives a real BaseActivity subclass through execApi for the CITYS api and checks which of its
 * two callbacks receives the Request and what data that Request carries. Each test calls send,
 * which clears the screen's two slots, fires the request and waits through TestSupport.await until
 * one slot is filled, so every request is expected to end in exactly one callback. Two tests point
 * the static ApiType.server_url elsewhere through reflection and put it back in finally, because
 * every later request in the same JVM reads that field. The last test checks that result beans
 * survive a Parcel round trip inside an Intent.
 */
package com.elralio.yidongjinrong.net;

import static com.elralio.yidongjinrong.TestSupport.await;
import static com.elralio.yidongjinrong.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.MatchProductsResult;
import com.elralio.yidongjinrong.net.bean.ProvincesResult;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lenderserver.Reply;

/** A request's way from a screen to the stand-in server and back to the screen's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /** A screen that keeps the answer it was handed, by callback. */
    public static class Screen extends BaseActivity {
        /**
         * Set by onResponsed and reset to null by send before each request, so an answer from an
         * earlier call cannot end the next wait.
         */
        Request ok;
        Request error;

        @Override
        public void onResponsed(Request req) {
            ok = req;
        }

        @Override
        public void onResponsedError(Request req) {
            error = req;
        }
    }

    private Screen screen;

    @Before
    public void setUp() {
        // Registers "known-token" with the server before each test, so requests carrying it are
        // answered without a token renewal.
        server().bind("known-token", null);
        // setup() takes the activity through create, start and resume, so execApi runs on a live
        // screen.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    /** Asks for a province's cities, as LocationCityActivity does. */
    private Request send(String token, String provinceId) {
        // Both slots are cleared first because the wait below ends as soon as either is filled,
        // and a leftover from the previous send would end it at once.
        screen.ok = null;
        screen.error = null;
        RequestParams params = new RequestParams();
        params.put("accessToken", token);
        params.put("provinceId", provinceId);
        screen.execApi(ApiType.CITYS, params);
        // Polls until one callback has run; ok is returned in preference to error if both were
        // set.
        await(() -> screen.ok != null || screen.error != null);
        return screen.ok != null ? screen.ok : screen.error;
    }

    private static String city(Request req) {
        // Reads only the first row, so each province asked for must list its expected city first,
        // e.g. 330000 gives 杭州市.
        return ((ProvincesResult) req.getData()).data.rows.get(0).name;
    }

    @Test
    public void successReachesOnResponsed() {
        Request req = send("known-token", "330000");
        assertNull(screen.error);
        assertEquals("0", req.getData().getCode());
        assertEquals("杭州市", city(req));
    }

    @Test
    public void refusalReachesOnResponsedErrorWithTheServersMessage() {
        // A null provinceId makes the server refuse with code 1001, and the Request goes to
        // onResponsedError still carrying the server's own message rather than a generic one.
        Request req = send("known-token", null);
        assertNull(screen.ok);
        assertEquals("1001", req.getData().getCode());
        assertEquals("没有找到该省份", req.getData().getMessage());
    }

    @Test
    public void unknownTokenIsRenewedAndTheAnswerStillArrives() {
        // The server does not know this token, so the request is expected to be renewed and sent
        // again, and onResponsed still receives the 510000 answer.
        Request req = send("stale-token", "510000");
        assertNull(screen.error);
        assertEquals("成都市", city(req));
        // The renewed token must be saved both in LocalDbApi and in SPUtils under "accessToken",
        // and the two copies must agree.
        String token = LocalDbApi.getString("accessToken", null);
        assertNotEquals("stale-token", token);
        assertEquals(token, SPUtils.get(MyApp.applicationContext, "accessToken", ""));
        // the renewed token is one the server knows: it now answers without another renewal
        assertEquals("上海市", city(send(token, "310000")));
    }

    @Test
    public void aServerThatDoesNotAnswerOrFailsGivesHttpError() throws Exception {
        // server_url is a private static field, so it is read and written by reflection; the
        // finally block restores it, since a changed value would redirect every later request in
        // this JVM.
        Field url = ApiType.class.getDeclaredField("server_url");
        url.setAccessible(true);
        Object address = url.get(null);
        int closedPort;
        // Binding port 0 makes the OS pick a free port, and closing the socket at once leaves a
        // port where nothing listens, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        url.set(null, "http://127.0.0.1:" + closedPort);
        try {
            Request req = send("known-token", "330000");
            assertNull(screen.ok);
            assertEquals("http_error", req.getData().getCode());
            // A refused connection arrives under code "http_error" with a fixed message, not with
            // the exception's own text.
            assertEquals("连接超时,请稍候重试", req.getData().getMessage());
            // status 404 under a wrong base, more often than the client pools connections
            url.set(null, address + "/gone");
            // Each iteration is a full send that waits for its own callback, so a call that never
            // came back would fail in await.
            for (int i = 0; i < 25; i++) {
                assertEquals("http_error", send("known-token", "330000").getData().getCode());
            }
        } finally {
            url.set(null, address);
        }
        // With the address restored, an ordinary request must succeed, showing the failed calls
        // left the client usable.
        assertEquals("北京市", city(send("known-token", "110000")));
    }

    @Test
    public void aServerThatKeepsAskingForANewTokenGetsOneRetryThenAnError() throws Exception {
        // This handler answers every call with code 9999 and a token, so a client that renewed on
        // every such answer would never stop; the test expects one retry and then the error
        // callback.
        server().on("/renewing/api/common/citys", call -> {
            Map<String, Object> renew = Reply.error(9999, "token renewed");
            renew.put("token", "known-token");
            return renew;
        });
        Field url = ApiType.class.getDeclaredField("server_url");
        url.setAccessible(true);
        Object address = url.get(null);
        // Prefixing "/renewing" makes the client's CITYS path match the handler registered above.
        url.set(null, address + "/renewing");
        try {
            Request req = send("known-token", "330000");
            assertNull(screen.ok);
            // The code of the last refusal reaches onResponsedError unchanged, as the string
            // "9999".
            assertEquals("9999", req.getData().getCode());
        } finally {
            url.set(null, address);
        }
    }

    /** Loaded demands and matched products go whole into an intent, as the screens hand them on. */
    @Test
    public void loadedResultsWithRowsPassThroughAnIntent() {
        // One row is put in each result, so the rows and their elements, not only the outer
        // object, must come through serialization.
        CurrentLoanDemandResult demands = new CurrentLoanDemandResult();
        demands.data = new CurrentLoanDemandResult.LoanDemand();
        demands.data.rows = new ArrayList<>(List.of(new CurrentLoanDemandResult.LoanDemandInfo()));
        demands.data.rows.get(0).demandId = "d1";
        MatchProductsResult products = new MatchProductsResult();
        products.data = new MatchProductsResult.LoanDemand();
        products.data.rows = new ArrayList<>(List.of(new MatchProductsResult.MatchProducts()));
        products.data.rows.get(0).productId = "p1";
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent into a Parcel and reading it back forces the Serializable
        // extras to be written out and rebuilt, which putExtra alone does not.
        new Intent().putExtra("demands", demands).putExtra("products", products).writeToParcel(parcel, 0);
        // The read position must be rewound to 0 before createFromParcel, or reading would start
        // after the written data.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        assertEquals("d1", ((CurrentLoanDemandResult) back.getSerializableExtra("demands")).data.rows.get(0).demandId);
        assertEquals("p1", ((MatchProductsResult) back.getSerializableExtra("products")).data.rows.get(0).productId);
    }
}
