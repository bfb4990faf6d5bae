/*
 * Stand-in for the Baidu map SDK's BaiduMap (the map engine is not rebuilt): it keeps the map's state
 * (centre, zoom, overlays, the bubble, the device's position) and shows the overlays as real child
 * views of the MapView, placed by a plain projection (256 * 2^zoom pixels around the world); tapping a
 * marker or the bubble calls the listener the code set. Status changes, from the code or from a drag,
 * reach the status listener that was set when they happened, on the main thread.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Context context;
    final MapSurface surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private View infoWindowView;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private View myLocationView;

    BaiduMap(Context context) {
        this.context = context;
        surface = new MapSurface(context, this);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(surface.getWidth() / 2, surface.getHeight() / 2));
    }

    public void setMapStatus(MapStatusUpdate update) {
        change(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Unlike the real BaiduMap, which moves to the new status over a short animation, this
        // applies the change at once, exactly as setMapStatus does, and the listener gets start,
        // change and finish together in one posted task.
        change(update);
    }

    private void change(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(3, Math.min(21, update.zoom));
        }
        surface.requestLayout();
        final OnMapStatusChangeListener l = statusListener;
        final MapStatus status = getMapStatus();
        if (l != null) {
            handler.post(() -> {
                l.onMapStatusChangeStart(status);
                l.onMapStatusChange(status);
                l.onMapStatusChangeFinish(status);
            });
        }
    }

    void dragStarted() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
    }

    void dragged(float dx, float dy) {
        target = fromScreen(surface.getWidth() / 2f - dx, surface.getHeight() / 2f - dy);
        surface.requestLayout();
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
        }
    }

    void dragFinished() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, zoom));
    }

    LatLng fromScreen(float x, float y) {
        double d = degreesPerPixel();
        return new LatLng(target.latitude - (y - surface.getHeight() / 2f) * d,
                target.longitude + (x - surface.getWidth() / 2f) * d);
    }

    Point toScreen(LatLng p) {
        double d = degreesPerPixel();
        return new Point((int) Math.round(surface.getWidth() / 2f + (p.longitude - target.longitude) / d),
                (int) Math.round(surface.getHeight() / 2f - (p.latitude - target.latitude) / d));
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        // Only marker options are handled here: any other OverlayOptions, such as the polylines or
        // circles the real SDK also draws, fails with a ClassCastException.
        MarkerOptions o = (MarkerOptions) options;
        View view = o.icon.newView(context);
        final Marker marker = new Marker(this, view, o.extraInfo);
        view.setOnClickListener(v -> {
            if (markerListener != null) {
                markerListener.onMarkerClick(marker);
            }
        });
        surface.addView(view, new MapSurface.Place(o.position, 0));
        overlays.add(marker);
        return marker;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        surface.removeView(overlay.view);
    }

    /** Removes the markers and the bubble. */
    public void clear() {
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            remove(o);
        }
        hideInfoWindow();
    }

    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindowView = window.descriptor.newView(context);
        infoWindowView.setOnClickListener(v -> {
            if (window.listener != null) {
                window.listener.onInfoWindowClick();
            }
        });
        infoWindowView.setZ(Integer.MAX_VALUE);
        surface.addView(infoWindowView, new MapSurface.Place(window.position, window.yOffset));
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            surface.removeView(infoWindowView);
            infoWindowView = null;
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocation();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        showMyLocation();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        if (myLocationView != null) {
            surface.removeView(myLocationView);
            myLocationView = null;
        }
        showMyLocation();
    }

    private void showMyLocation() {
        if (!myLocationEnabled || myLocationData == null) {
            if (myLocationView != null) {
                surface.removeView(myLocationView);
                myLocationView = null;
            }
            return;
        }
        if (myLocationView != null) {
            surface.removeView(myLocationView);
        } else if (myLocationConfiguration != null && myLocationConfiguration.customMarker != null) {
            myLocationView = myLocationConfiguration.customMarker.newView(context);
        } else {
            myLocationView = new View(context);
        }
        surface.addView(myLocationView, new MapSurface.Place(
                new LatLng(myLocationData.latitude, myLocationData.longitude), 0));
    }
}
