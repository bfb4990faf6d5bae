/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the look of a marker or bubble. It keeps the view
 * it was made from (or a drawable), and the map shows that view itself, so what the user sees and taps
 * is the view the code built; a view already on the map is shown as a picture of it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

public final class BitmapDescriptor {
    private View view;
    private final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }

    /** Frees the descriptor; the overlays made from it keep their views. */
    public void recycle() {
        view = null;
    }

    View newView(Context context) {
        if (view != null && view.getParent() == null) {
            return view;
        }
        ImageView image = new ImageView(context);
        if (view != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = Math.max(1, view.getMeasuredWidth());
            int h = Math.max(1, view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            image.setImageBitmap(bitmap);
        } else if (resourceId != 0) {
            image.setImageResource(resourceId);
        }
        return image;
    }
}
