/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Unlike the SDK's result, this stub gives no formatted address or nearby points of interest, only
 * the point and its address parts.
 */
public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final AddressComponent detail;

    ReverseGeoCodeResult(ERRORNO error, LatLng location, AddressComponent detail) {
        super(error);
        this.location = location;
        this.detail = detail;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
