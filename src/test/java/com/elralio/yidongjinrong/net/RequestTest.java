package com.elralio.yidongjinrong.net;

import static com.elralio.yidongjinrong.TestSupport.await;
import static com.elralio.yidongjinrong.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.SPUtils;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import lenderserver.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A request's way from a screen to the stand-in server and back to the screen's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /** A screen that keeps the answer it was handed, by callback. */
    public static class Screen extends BaseActivity {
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
        // CHENGJIAO (marking a deal) is sent by no screen yet: it stands for any endpoint here.
        server().on("/api/confirmTrade", call -> call.get("demandId") == null
                ? Reply.error(1001, "请选择需求") : Reply.rows(0, "已成交 " + call.get("demandId"), List.of(), 0));
        server().bind("known-token", null);
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    private Request send(String token, String demandId) {
        return send(ApiType.CHENGJIAO, token, demandId);
    }

    private Request send(ApiType api, String token, String demandId) {
        screen.ok = null;
        screen.error = null;
        RequestParams params = new RequestParams();
        params.put("accessToken", token);
        params.put("demandId", demandId);
        screen.execApi(api, params);
        await(() -> screen.ok != null || screen.error != null);
        return screen.ok != null ? screen.ok : screen.error;
    }

    @Test
    public void successReachesOnResponsed() {
        Request req = send("known-token", "d1");
        assertNull(screen.error);
        assertEquals("0", req.getData().getCode());
        assertEquals("已成交 d1", req.getData().getMessage());
    }

    @Test
    public void refusalReachesOnResponsedErrorWithTheServersMessage() {
        Request req = send("known-token", null);
        assertNull(screen.ok);
        assertEquals("1001", req.getData().getCode());
        assertEquals("请选择需求", req.getData().getMessage());
    }

    @Test
    public void unknownTokenIsRenewedAndTheAnswerStillArrives() {
        Request req = send("stale-token", "d2");
        assertNull(screen.error);
        assertEquals("已成交 d2", req.getData().getMessage());
        String token = LocalDbApi.getString("accessToken", null);
        assertNotEquals("stale-token", token);
        assertEquals(token, SPUtils.get(MyApp.applicationContext, "accessToken", ""));
        // the renewed token is one the server knows: it now answers without another renewal
        assertEquals("已成交 d3", send(token, "d3").getData().getMessage());
    }

    @Test
    public void aServerThatDoesNotAnswerOrFailsGivesHttpError() throws Exception {
        Field url = ApiType.class.getDeclaredField("server_url");
        url.setAccessible(true);
        Object address = url.get(null);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        url.set(null, "http://127.0.0.1:" + closedPort);
        try {
            Request req = send("known-token", "d4");
            assertNull(screen.ok);
            assertEquals("http_error", req.getData().getCode());
            assertEquals("连接超时,请稍候重试", req.getData().getMessage());
        } finally {
            url.set(null, address);
        }
        // the stand-in has no LOGINTUISHOU: status 404, more often than the client pools connections
        for (int i = 0; i < 25; i++) {
            assertEquals("http_error", send(ApiType.LOGINTUISHOU, "known-token", "d5").getData().getCode());
        }
        assertEquals("已成交 d5", send("known-token", "d5").getData().getMessage());
    }
}
