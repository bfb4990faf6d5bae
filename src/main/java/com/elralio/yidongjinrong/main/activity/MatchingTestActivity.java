/*
 * Shows a match test between the signed-in user and a credit manager. initData reads the manager's
 * id, name, avatar path and an optional demand id from the Intent, sends the MATCHTEST request and
 * fills both avatars from disk, downloading the user's own avatar when no disk copy exists. A
 * flashing animation plays until onResponsed stops it. From the first result row, onResponsed then
 * shows either a star rating with a chat button or a message with a close button. The downloaded
 * avatar comes back through myHandler, which saves it and shows it.
 */
package com.elralio.yidongjinrong.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.MatchTestResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title：匹配测试
 */
public class MatchingTestActivity extends BaseActivity {
    private TitleBarView titlebar; //标题
    private ImageView img_my_headPortrait; //我的头像
    private ImageView img_creditManager_headPortrait; //私家信贷经理头像
    private ImageView img_state;
    private AnimationDrawable animationDrawable;
    private RatingBar ratingBar;
    private TextView tv_matching_state;
    private TextView tv_my_name;
    private TextView tv_creditManager_headPortrait;

    private Context context;
    private String creditManagerId;
    private String name;
    private List<MatchTestResult.MatchTest> list;
    private String XDPath;
    private ImageView flash_light_iv;
    /**
     * Replaced by the Intent extra in initData, which may be null; the chat map turns null into an
     * empty string.
     */
    private String demandId="";
    //头像下载完成的消息码
    private static final int AVATAR_SMALL_SIZE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which writes into the name views and the avatar
        // image.
        super.onCreate(savedInstanceState);
        context = MatchingTestActivity.this;
        setContentView(R.layout.ac_matching_test);
        initView();
        initData();
    }

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AVATAR_SMALL_SIZE:
                    Bitmap bitmap = msg.getData().getParcelable("bitmap");
                    if (bitmap != null) {
                        try {
                            AppUtils.saveBitmapToFile(bitmap, StaticField.AVATAR_PATH + "/photo.jpg");
                            Bitmap logoBitmap = AppUtils.toRoundCorner(bitmap, 350);
                            img_my_headPortrait.setBackgroundDrawable(null);
                            img_my_headPortrait.setImageBitmap(logoBitmap);
                            // Records the stored photo path under the avatar key once a copy
                            // exists on disk.
                            LocalDbApi.update("avatar", LocalDbApi.getString("photo", ""));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };


    private void initView() {
        flash_light_iv= (ImageView) findViewById(R.id.flash_light_iv);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        img_my_headPortrait = (ImageView) findViewById(R.id.img_my_headPortrait);
        img_creditManager_headPortrait = (ImageView) findViewById(R.id.img_creditManager_headPortrait);
        tv_matching_state = (TextView) findViewById(R.id.tv_matching_state);
        tv_my_name = (TextView) findViewById(R.id.tv_my_name);
        tv_creditManager_headPortrait = (TextView) findViewById(R.id.tv_creditManager_headPortrait);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        img_state = (ImageView) findViewById(R.id.img_state);

        //匹配动画
        flash_light_iv.setImageResource(R.drawable.flashing);
        // The cast needs the flashing drawable to be an animation drawable; the animation keeps
        // running until onResponsed stops it.
        animationDrawable = (AnimationDrawable) flash_light_iv.getDrawable();
        animationDrawable.start();


        titlebar.ShowOneModle1("匹配度测试", R.drawable.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        XDPath = getIntent().getStringExtra("XDPath");
        creditManagerId = getIntent().getStringExtra("creditManagerId");
        name = getIntent().getStringExtra("name");
        demandId=getIntent().getStringExtra("demandId");

        tv_my_name.setText(LocalDbApi.getString("name", ""));
        tv_creditManager_headPortrait.setText(name);

        RequestParams params = new RequestParams();
        // demandId is sent only when the extra is non-empty, and userId only while the isLogin
        // flag is true.
        if(!TextUtils.isEmpty(demandId)) {
            params.put("demandId", demandId);//我的贷款需求ID
        }
        if (LocalDbApi.getBoolean("isLogin", false)) {
            params.put("userId", LocalDbApi.getString("userid", ""));//会员ID
        }
        params.put("creditManagerId", creditManagerId);//资金经理ID
        params.put("accessToken", LocalDbApi.getString("accessToken", ""));//用户登录标识
        execApi(ApiType.MATCHTEST, params);

        // 本地图片
        String mypath = StaticField.AVATAR_PATH + "/photo.jpg";
        // The disk copy is tried first; a download starts only when there is none and a photo path
        // is stored, and its result comes back through myHandler.
        Bitmap bitmap = AppUtils.getDiskBitmap(mypath);
        if (bitmap != null) {
            Bitmap logoBitmap = AppUtils.toRoundCorner(bitmap, 350);
            img_my_headPortrait.setBackgroundDrawable(null);
            img_my_headPortrait.setImageBitmap(logoBitmap);
        } else if (!TextUtils.isEmpty(LocalDbApi.getString("photo", ""))) {
            // 本地没有头像时从服务器下载
            try {
                AppUtils.getBitmap(MatchingTestActivity.this, myHandler,
                        ApiType.url + LocalDbApi.getString("photo", ""),
                        AVATAR_SMALL_SIZE, R.drawable.cavavtar);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(XDPath)) {
            // The manager's avatar is looked up by file name in the avatar folder: a path ending
            // in /a/b/x.png gives x.png. It is only read from disk here.
            String fileName = XDPath.substring(XDPath.lastIndexOf("/") + 1);
            Bitmap cachedBitmap = AppUtils.getDiskBitmap(StaticField.AVATAR_PATH+"/"+fileName);
            Bitmap logoBitmap = AppUtils.toRoundCorner(cachedBitmap, 350);
            img_creditManager_headPortrait.setBackgroundDrawable(null);
            img_creditManager_headPortrait.setImageBitmap(logoBitmap);
        }
    }

    @Override
    public void onResponsed(Request req) {
        if (req.getApi() == ApiType.MATCHTEST) {
            // The animation stops on any MATCHTEST response, failed or not, before the result is
            // checked.
            animationDrawable.stop();
            flash_light_iv.setVisibility(View.INVISIBLE);
            if (req.isSuccess()) {
                MatchTestResult matchTest = (MatchTestResult) req.getData();
                // Only the first row is used; with no rows or a failed request the screen keeps
                // its initial state.
                if (matchTest.data.rows != null && matchTest.data.rows.size() > 0) {
                    list = matchTest.data.rows;
                    int matchLevel = Integer.parseInt(list.get(0).matchLevel);
                    String isChat=list.get(0).isChat;
                    // isChat must be exactly "1" to allow chat; any other value, including empty
                    // or null, shows the not-suitable message.
                    if(!TextUtils.isEmpty(isChat)&&"1".equals(isChat)) {
                        // 可以聊天
                        ratingBar.setRating(matchLevel/2.0f);
                        tv_matching_state.setText("匹配度");
                        img_state.setBackground(context.getResources().getDrawable(R.drawable.chat_selector));
                        img_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each missing value becomes an empty string so chatTo always
                                // receives all four keys.
                                Map<String,String> map=new HashMap<>();
                                map.put("groupId",list.get(0).groupId!=null?list.get(0).groupId:"");
                                map.put("imgUrl",XDPath!=null?XDPath:"");
                                map.put("nickname",name!=null?name:"");
                                map.put("demandId",demandId!=null?demandId:"");
                                chatTo(context,map);
                            }
                        });
                    }else{
                        // 不能聊天
                        ratingBar.setVisibility(View.GONE);
                        tv_matching_state.setText("他好像不太适合你，换个人试试吧！");
                        img_state.setBackgroundResource(R.drawable.close_img);
                        img_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onResponsedError(Request req) {
        if (!req.isSuccess()) {
            // Shows the message carried in the failed request's data.
            MyToast.showToast(context, req.getData().getMessage());
        }
    }
}
