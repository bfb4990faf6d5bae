/* Stand-in for the Baidu map SDK's Marker: an icon at a point, which the user can tap. */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

public final class Marker extends Overlay {
    private final Bundle extraInfo;

    Marker(BaiduMap map, View view, Bundle extraInfo) {
        super(map, view);
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
