/* Stand-in for the Baidu map SDK's Overlay: a thing shown on the map, as a child view of the map. */
package com.baidu.mapapi.map;

import android.view.View;

public abstract class Overlay {
    final BaiduMap map;
    final View view;
    private int zIndex;

    Overlay(BaiduMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        view.setZ(zIndex);
    }

    public int getZIndex() {
        return zIndex;
    }

    public void remove() {
        map.remove(this);
    }
}
