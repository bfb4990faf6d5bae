/*
 * Sends one API call through NetworkHelper, choosing GET, file upload or POST from the ApiType,
 * then checks the HTTP status, unzips a gzip body, reads it as UTF-8 text and binds it with
 * fastjson to the result class the ApiType gives. request stores api and params in fields before
 * parsing, because parseJson needs them to send the same call again when the reply carries code
 * 9999 and a new token. The result of that second call is published through MsgCenter rather than
 * returned. The api, params and tokenRenewed fields are per-instance state shared by every call
 * made on one instance.
 */
package com.elralio.yidongjinrong.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.LogPrinter;
import com.elralio.yidongjinrong.common.utils.SPUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Net request 基本类
*/
public final class ServerInterface {
    
    private static final String TAG = "ServerInterface";

    /**
     * One helper per instance; every HTTP call this instance makes goes through it.
     */
    private NetworkHelper mHelper = new NetworkHelper();
    /**
     * Written by request before parsing so that parseJson can repeat the same call after a token
     * renewal; each new request overwrites it.
     */
    ApiType api;
    /**
     * This is the caller's own params object, so the terminalType and renewed accessToken written
     * into it stay visible to the caller afterwards.
     */
    RequestParams params;
    // Set once the token has been renewed, so a request is sent again at most once.
    private boolean tokenRenewed;
    /**
     * 总入口 各请求接口调用时传入
     * 所有请求得到返回后   统一判出是否需要重登  
     */
    public ResponseResult request(ApiType api, RequestParams params) throws NetworkException {
        // Added to every call, including one sent again after a token renewal.
        params.put("terminalType", "L");
        this.api = api;
        this.params = params;
        // Null here means the helper threw NetworkException, which getResponseByApi has already
        // logged.
        HttpResponse httpResp = getResponseByApi(api, params);
        if (httpResp != null) {
            HttpEntity entity = httpResp.getEntity();
            StatusLine sl = httpResp.getStatusLine();
            // Any status other than 200 is thrown to the caller with its code and reason phrase,
            // for example a 500 becomes NetworkException(500, reason). The body is not read, and
            // since this is before the try it is not consumed either.
            if (HttpStatus.SC_OK != sl.getStatusCode()) {
                LogPrinter.Print(TAG, "HTTP CODE :" + sl.getStatusCode());
                throw new NetworkException(sl.getStatusCode(), sl.getReasonPhrase());
            }
            // An OK response with no entity yields null, so callers must handle a null result.
            if (entity == null) {
                return null;
            }
            ResponseResult responseData = null;
            try {
                InputStream is = entity.getContent();
                // Only the first Content-Encoding header is checked, and only for the value gzip
                // in any letter case.
                Header header = httpResp.getFirstHeader("Content-Encoding");
                if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                    LogPrinter.Print(TAG, "https response has be gziped!");
                    is = new GZIPInputStream(new BufferedInputStream(is));
                }
                // toString drops line breaks between lines, which JSON does not depend on.
                String json = ServerInterface.toString(is, HTTP.UTF_8);

                LogPrinter.Print(TAG, "request. json.length = " + json);
                responseData = parseJson(json, getJsonClassByApi(api));
            } catch (Exception e) {
                e.printStackTrace();
                throw new NetworkException(e);
            } finally {
                // Runs on both success and failure so that the entity's content is consumed and
                // released.
                try {
                    if (entity != null) {
                        entity.consumeContent();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return responseData;
        } else {
            // A send that failed for any reason is returned, not thrown, as a ResponseResult built
            // from http_error and a timeout message.
            return new ResponseResult("http_error", "连接超时,请稍候重试");
        }
    }

    /**
     * Returns the bean for clazz. Returns null when code is 9999 the first time; the retried
     * request's result goes out through MsgCenter instead. A second 9999 is returned as the bean.
     * Any exception gives "parse_data_failed".
     */
    private ResponseResult parseJson(String json, Class<? extends ResponseResult> clazz) throws JSONException {
        ResponseResult res = null;
        Log.d("json",json);
        try {
        	
        	// The body is read once as a generic map only to inspect code and token; the typed
        	// binding happens later.
        	Map<String, Object> js = JSON.parseObject(json, Map.class);
        	// When the parse yields null, an empty map is used so that the typed branch handles
        	// the body.
        	if (js == null) {
        		js = new HashMap<String, Object>();
        	}
        	
        	Object code = js.get("code");
        	// Objects.equals matches only an Integer 9999, so a code sent as the string "9999"
        	// takes the normal branch. The renewal runs at most once per instance, because
        	// tokenRenewed is set only to true in this class. A token value that is not a String
        	// fails the cast and ends in parse_data_failed.
        	if(!tokenRenewed && Objects.equals(code, 9999)){//accessToken判失效   更新accessToken,重新请求
        		// The new token is stored in the local database and in shared preferences before
        		// the request is sent again, under one lock so both stores keep the same token.
        		String token = (String)js.get("token");
        		synchronized (ServerInterface.class) {
        			LocalDbApi.update("accessToken", token);
        			SPUtils.put(MyApp.getInstance().applicationContext, "accessToken", token);
        		}
        		// Removing and then putting replaces the old accessToken in the caller's params,
        		// so the repeated call and any later use of those params carry the new token.
        		params.remove("accessToken");
				params.put("accessToken",token);
				// Set before the recursive call, so a second 9999 in that reply goes to the typed
				// branch instead of renewing again. This keeps the recursion to one level.
				tokenRenewed = true;
				// The repeated call goes through request with the stored api and params. Its
				// result, which may be null, is fired on this channel, while res stays null for
				// the first caller.
				MsgCenter.fireNull("net.net.accessToken", request(api, params));
        	}else{
                // The text first passes through org.json, so a body that is not a JSON object,
                // such as an array, throws and becomes parse_data_failed. fastjson then fills
                // clazz's public fields by key name.
                res = JSON.parseObject(new JSONObject(json).toString(), clazz);
        	}
        	
        } catch (Exception e) {

        	// Any Exception, including a failed cast, is logged and replaced by a
        	// parse_data_failed result rather than thrown.
        	LogPrinter.Print(TAG, e.toString());
        	res = new ResponseResult("parse_data_failed","解析数据失败");

        }
        return res;
    }

    /**
     * Reads the whole stream as text in the given charset and joins lines with no separator, so
     * "a\nb" becomes "ab". A read error is printed and the text read before it is returned; an
     * unknown charset gives an empty string. Closing the reader also closes the stream.
     */
    public static String toString(InputStream inputStream, String charset) {
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            String line = reader.readLine();
            while (line != null) {
                buffer.append(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return buffer.toString();
    }

    /**
     * Chooses the helper call from the ApiType's request method: GET, FILE for uploads, and POST
     * for anything else. A NetworkException from the helper is logged and turned into null, which
     * request reports as http_error.
     */
    private HttpResponse getResponseByApi(ApiType api, RequestParams params) {
        HttpResponse response = null;

        // Logged before sending, so the debug URL appears even when the call fails.
        LogPrinter.Print(TAG, buildDebugUrl(api, params));

        try {
            //根据ApiTyper不同实现不同请求方式
            if (api.getRequestMethod() == ApiType.RequestMethod.GET) {
                response = mHelper.performGet(api.getOpt(), params);
            } else if(api.getRequestMethod() == ApiType.RequestMethod.FILE){
                response = mHelper.postFile(api.getOpt(), params);
            }else {
                response = mHelper.performPost(api.getOpt(), params);
            }
        } catch (NetworkException e) {
            System.err.println(e.getMessage());
            e.printStackTrace();

            LogPrinter.Print(TAG, e.getMessage());
            response = null;

        }

        return response;
    }

    /**
     * <p>Functional description: 测试中打印查看GET请求拼接URL 请不要删除 </p>
     */ 
    private String buildDebugUrl(ApiType api, RequestParams params) {
        // Builds opt?key=value&... in the map's key order, for logging only. Values are not
        // URL-encoded, and keys starting with post-file-data are skipped. For opt /a with params
        // x=1 and y=2 it gives /a?x=1&y=2.
        StringBuffer sb = new StringBuffer();
        sb.append(api.getOpt());
        sb.append("?");

        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            if(!key.startsWith("post-file-data")){
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
                sb.append("&");
            }
        }
        
        // remove last '&' char..
        sb.deleteCharAt(sb.length() - 1);

        // If no key was appended, the deletion above removed the '?' itself, leaving only opt.
        return sb.toString();
    }

    /**
     * <p>Functional description: 接口返回对象解析类</p>
     */
    public static Class<? extends ResponseResult> getJsonClassByApi(ApiType api) {

        // The bean class comes straight from the ApiType, so a new bean is wired in there and not
        // in this class.
        return api.getClazz();

    }
}
