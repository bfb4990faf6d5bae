/*
 * Runs each request's ServerInterface call on a daemon worker pool and posts the Request back to
 * its callback on the main looper, with data already set. Failures and empty replies become
 * locally built ResponseResult codes. When the reply is null, a result that a token-renewal
 * message stored in the worker thread's ThreadLocal is used in its place.
 */
package com.elralio.yidongjinrong.net;

import android.os.Handler;
import android.os.Looper;

import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.broad.MsgListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One call of an ApiType: runs ServerInterface off the main thread and hands the finished request
 * to its callback on the main thread. getData() is never null by then.
 */
public class Request {

    /** Reply codes that count as success: 0, and CHECKLOGINNAME's "1006" and "1011". */
    private static final Set<String> SUCCESS_CODES = new HashSet<String>(Arrays.asList("0", "1006", "1011"));

    /**
     * Cached pool: idle threads are reused and a new one is made whenever all are busy; daemon
     * threads don't keep the JVM from exiting.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "net-request");
            t.setDaemon(true);
            return t;
        }
    });

    /** The result of a request resent after a token renewal (9999), fired on the worker's thread. */
    private static final ThreadLocal<ResponseResult> renewed = new ThreadLocal<ResponseResult>();

    static {
        // Registered once, when the class loads; it stores args[0] in the ThreadLocal of whatever
        // thread fires the message, and an argument that is not a ResponseResult throws
        // ClassCastException.
        MsgCenter.addListener(new MsgListener() {
            @Override
            public void onMsg(Object sender, String msg, Object... args) {
                if (args.length > 0 && args[0] != null) {
                    renewed.set((ResponseResult) args[0]);
                }
            }
        }, "net.net.accessToken");
    }

    private ApiType api;
    private RequestParams params;
    private ResponseResult data;

    public static Request getInstance() {
        return new Request();
    }

    public ApiType getApi() {
        return api;
    }

    public void setApi(ApiType api) {
        this.api = api;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public ResponseResult getData() {
        return data;
    }

    public boolean isSuccess() {
        return data != null && SUCCESS_CODES.contains(data.getCode());
    }

    /**
     * setApi and setParams must be called first, since the worker reads them; data is written on
     * the worker before the post, so the callback sees it.
     */
    public void executeNetworkApi(final OnApiDataReceivedCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                data = call();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(Request.this);
                    }
                });
            }
        });
    }

    private ResponseResult call() {
        try {
            ResponseResult result = new ServerInterface().request(api, params);
            if (result == null) {
                // A null reply is covered by a renewal only if the renewal message ran on this
                // same thread during request.
                result = renewed.get();
            }
            // Local codes: no_data when nothing came back, http_error for any exception,
            // NetworkException included; neither code is in SUCCESS_CODES, so isSuccess is false
            // for both.
            return result != null ? result : new ResponseResult("no_data", "服务器无数据返回");
        } catch (Exception e) {
            return new ResponseResult("http_error", "连接超时,请稍候重试");
        } finally {
            // Pool threads are reused, so a renewal result left here would answer a later,
            // unrelated request.
            renewed.remove();
        }
    }
}
