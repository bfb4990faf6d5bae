/*
 * Stand-in for the Baidu search SDK's GeoCoder: geocodes and reverse-geocodes against a small table of
 * places (districts with a centre and a street), computing each answer from the input. A point is named
 * after the nearest district centre within 30 km, its street number growing with the distance (one per
 * 20 m); an address is found by the district (or else the city) that it names, inside the given city,
 * and its street number moves the point east by the same steps. The names and centres are those of
 * the stand-in lender server's seeds (areas.json, managers.json). Results arrive on the main thread,
 * as the SDK delivers them.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
    /** province, city, district, street, latitude and longitude of the district's centre. */
    private static final Object[][] PLACES = {
            {"北京市", "北京市", "东城区", "东长安街", 39.917, 116.418},
            {"北京市", "北京市", "朝阳区", "建国路", 39.915, 116.467},
            {"北京市", "北京市", "海淀区", "中关村大街", 39.99, 116.323},
            {"上海市", "上海市", "黄浦区", "南京东路", 31.238, 121.482},
            {"上海市", "上海市", "浦东新区", "陆家嘴环路", 31.24, 121.507},
            {"广东省", "广州市", "天河区", "天河路", 23.124, 113.361},
            {"广东省", "广州市", "越秀区", "中山五路", 23.129, 113.267},
            {"广东省", "深圳市", "南山区", "科技南路", 22.546, 113.95},
            {"广东省", "深圳市", "福田区", "深南大道", 22.548, 114.066},
            {"浙江省", "杭州市", "西湖区", "文三路", 30.259, 120.13},
            {"浙江省", "杭州市", "上城区", "解放路", 30.242, 120.169},
            {"四川省", "成都市", "武侯区", "人民南路", 30.642, 104.043},
            {"四川省", "成都市", "锦江区", "春熙路", 30.657, 104.081},
    };
    private static final double METRES_PER_DEGREE = 111000;
    private static final double STEP_METRES = 20;
    private static final double REACH_METRES = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = find(option.city, option.address);
        final OnGetGeoCoderResultListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = name(option.location);
        final OnGetGeoCoderResultListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static ReverseGeoCodeResult name(LatLng point) {
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double d = metres(point, (Double) place[4], (Double) place[5]);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        // A point more than 30 km from every one of the thirteen centres, or a null point, gives
        // RESULT_NOT_FOUND with no address detail, whereas the SDK's online search names points
        // anywhere it covers.
        if (point == null || nearest == null || best > REACH_METRES) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, point, null);
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.province = (String) nearest[0];
        detail.city = (String) nearest[1];
        detail.district = (String) nearest[2];
        detail.street = (String) nearest[3];
        // The street number is made up from the distance, not read from a real address: a point
        // 250 m from its centre gets 1 + (int) (250 / 20) = 13, so 13号.
        detail.streetNumber = (1 + (int) (best / STEP_METRES)) + "号";
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point, detail);
    }

    private static GeoCodeResult find(String city, String address) {
        String text = address == null ? "" : address.replaceAll("\\s", "");
        Object[] found = null;
        for (Object[] place : PLACES) {
            boolean inCity = city == null || city.isEmpty() || shortName((String) place[1]).equals(shortName(city));
            if (inCity && text.contains((String) place[2])) {
                found = place;
                break;
            }
        }
        for (int i = 0; found == null && i < PLACES.length; i++) {
            boolean inCity = city == null || city.isEmpty() || shortName((String) PLACES[i][1]).equals(shortName(city));
            if (inCity && text.contains(shortName((String) PLACES[i][1]))) {
                found = PLACES[i];
            }
        }
        // An address that names none of the listed districts or cities is not found, whereas the
        // SDK resolves any address that its online service knows.
        if (found == null) {
            return new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        double lat = (Double) found[4];
        double lng = (Double) found[5];
        Matcher number = Pattern.compile(Pattern.quote((String) found[3]) + "(\\d+)号").matcher(text);
        if (number.find()) {
            int steps = Integer.parseInt(number.group(1)) - 1;
            lng += steps * STEP_METRES / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
        }
        return new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, new LatLng(lat, lng));
    }

    private static String shortName(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    private static double metres(LatLng p, double lat, double lng) {
        if (p == null) {
            return Double.MAX_VALUE;
        }
        double dy = (p.latitude - lat) * METRES_PER_DEGREE;
        double dx = (p.longitude - lng) * METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
