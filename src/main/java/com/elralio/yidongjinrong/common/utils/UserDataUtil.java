/*
 * Gates login-only actions on the stored login flag and opens the login screen when it is unset.
 */
package com.elralio.yidongjinrong.common.utils;

import android.content.Context;
import android.content.Intent;

import com.elralio.yidongjinrong.user.LoginActivity;

public class UserDataUtil {

    // 未登录时跳转到登录页
    public static boolean isLogin(Context context) {
        // A missing flag counts as logged out, and false is still returned after LoginActivity is
        // started.
        boolean isLogin = LocalDbApi.getBoolean(Common.ISLOGIN, false);
        if (!isLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
        return isLogin;
    }
}
