/*
 * Sets the text of the view with viewId in activity; the id must name a TextView on that screen.
 */
package com.elralio.yidongjinrong.common.utils;

import android.app.Activity;
import android.widget.TextView;

public class UIUtil {

    public static void setTextView(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }
}
