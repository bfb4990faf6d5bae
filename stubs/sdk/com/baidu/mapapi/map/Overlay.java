/* Stand-in for the Baidu map SDK's Overlay: a thing shown on the map, as a child view of the map. */
package com.baidu.mapapi.map;

import android.view.View;

public abstract class Overlay {
    final BaiduMap map;
    final View view;

    Overlay(BaiduMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public void setZIndex(int zIndex) {
        view.setZ(zIndex);
    }

    public void remove() {
        map.remove(this);
    }
}
