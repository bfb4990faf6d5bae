/*
 * Runs a Runnable on the view's next animation frame and needs API level 16.
 */
package com.elralio.yidongjinrong.chat.widget;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(value = 16)
public class SDK16 {
    
    
    public static void postOnAnimation(View view, Runnable r){
        view.postOnAnimation(r);
    }
}
