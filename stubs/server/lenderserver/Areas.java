/*
 * Part of the stand-in lender server: the areas (provinces, their cities, the cities' districts) that
 * the location screens list: PROVINCES, CITYS (by provinceId), COUNTYS (by cityId). Seed: areas.json.
 */
package lenderserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor builds a tree from areas.json: a list of provinces, plus each province's cities
 * and each city's districts filed under the parent's id. An unknown or missing id gives error
 * 1001.
 */
public final class Areas {
    /** An area's id -> its rows below it (a province's cities, a city's districts). */
    private final Map<String, List<Map<String, Object>>> children = new LinkedHashMap<>();
    private final List<Map<String, Object>> provinces = new ArrayList<>();

    Areas(LenderServer server) {
        JSONObject seed = (JSONObject) LenderServer.seed("areas.json");
        for (Object p : seed.getJSONArray("provinces")) {
            JSONObject province = (JSONObject) p;
            provinces.add(row(province));
            List<Map<String, Object>> cities = new ArrayList<>();
            for (Object c : province.getJSONArray("cities")) {
                JSONObject city = (JSONObject) c;
                cities.add(row(city));
                List<Map<String, Object>> districts = new ArrayList<>();
                for (Object d : city.getJSONArray("districts")) {
                    districts.add(row((JSONObject) d));
                }
                children.put(city.getString("id"), districts);
            }
            children.put(province.getString("id"), cities);
        }
        server.on("/api/common/provinces", call -> Reply.page(provinces, provinces.size()));
        server.on("/api/common/citys", call -> below(call.get("provinceId"), "省份"));
        server.on("/api/common/countys", call -> below(call.get("cityId"), "城市"));
    }

    private Map<String, Object> below(String id, String kind) {
        List<Map<String, Object>> rows = id == null ? null : children.get(id);
        if (rows == null) {
            return Reply.error(1001, "没有找到该" + kind);
        }
        return Reply.page(rows, rows.size());
    }

    private static Map<String, Object> row(JSONObject area) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", area.getString("id"));
        row.put("name", area.getString("name"));
        return row;
    }
}
