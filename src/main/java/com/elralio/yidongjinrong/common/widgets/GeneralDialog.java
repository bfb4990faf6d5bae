/*
 * A Dialog with no title whose whole window is the view passed to CreateDialog. The view is shown
 * centred on a transparent background. When built from a screen hosted in a parent activity, the
 * dialog is attached to that parent instead.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * Dialog that shows the given view alone, centred, with no title and no frame of its own.
 */
public class GeneralDialog extends Dialog {

    public GeneralDialog(Context context) {
        // A screen inside an ActivityGroup (MainActivity, MineActivity) shows dialogs through its parent.
        super(context instanceof Activity && ((Activity) context).getParent() != null
                ? ((Activity) context).getParent() : context);
        // Must run before any content is set, which is why it sits in the constructor ahead of
        // CreateDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Call this before show; it sets the content and the window look together.
     */
    public void CreateDialog(View content) {
        setContentView(content);
        Window window = getWindow();
        // Transparent, so only the content view's own background and shape are visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }
}
