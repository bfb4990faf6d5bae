/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service, not rebuilt): it reports the
 * device's position, which is the setting baidu.location, a system property "latitude,longitude" in
 * bd09ll (e.g. -Dbaidu.location=22.533,113.930). When the setting is missing or unreadable the device
 * has no fix and nothing is reported. Fixes arrive on the main thread after start(), again every
 * scanSpan ms while started, as the SDK delivers them.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String SETTING = "baidu.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = devicePosition();
            if (fix != null) {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** The device's position from the setting, or null when it has none. */
    static BDLocation devicePosition() {
        String value = System.getProperty(SETTING);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
