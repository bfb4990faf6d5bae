/*
 * Part of the Baidu map stand-in: the map's drawing area inside MapView. Its children are the overlays
 * (markers, the bubble, the device's position), each placed with its bottom centre on its point; a
 * drag moves the map's centre and reports the change to the map's listener as the SDK does.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

final class MapSurface extends ViewGroup {
    private final BaiduMap map;
    private float lastX;
    private float lastY;

    MapSurface(Context context, BaiduMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(Color.rgb(0xE6, 0xEC, 0xDA));
    }

    static final class Place extends ViewGroup.LayoutParams {
        final LatLng position;
        final int yOffset;

        Place(LatLng position, int yOffset) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.position = position;
            this.yOffset = yOffset;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Place place = (Place) child.getLayoutParams();
            Point p = map.toScreen(place.position);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = p.x - w / 2;
            int top = p.y - h + place.yOffset;
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            map.dragStarted();
            return true;
        case MotionEvent.ACTION_MOVE:
            map.dragged(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            map.dragged(event.getX() - lastX, event.getY() - lastY);
            map.dragFinished();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
