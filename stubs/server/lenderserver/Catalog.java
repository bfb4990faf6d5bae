/*
 * Part of the stand-in lender server: the banks' offices, their credit managers and the loan products
 * (seeds data/managers.json and data/products.json); the home map's managers of an area, a manager's
 * profile, a product's details with the managers who offer it, and the match test of a demand with a
 * manager.
 */
package lenderserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor reads managers.json and creates one office for each distinct bank and county
 * pair, in the order the pairs first appear. It places each manager near the district's
 * coordinates by load index n. Products come from products.json and are linked to managers only by
 * an equal bank field. managersOfArea compares province, city and county after plain strips one
 * suffix; an absent name matches any, but if all three are absent it gives error 1002. matchTest
 * takes the best Demands score among the manager's products and, from 6 up, gets a group from
 * ChatGroups.
 */
public final class Catalog {

    /** A bank's office in one district. */
    public static final class Office {
        public final String id;
        public final String name;
        public final Map<String, Object> bank;
        public final String province;
        public final String city;
        public final String county;
        public final String address;

        Office(String id, Map<String, Object> bank, Map<String, Object> district) {
            this.id = id;
            this.bank = bank;
            this.province = (String) district.get("province");
            this.city = (String) district.get("city");
            this.county = (String) district.get("county");
            this.name = bank.get("name") + city.replace("市", "") + county + "支行";
            this.address = city + county + district.get("street");
        }
    }

    /** A credit manager: a bank's employee at one office, offering the bank's products. */
    public static final class Manager {
        public final String userId;
        public final Map<String, Object> seed;
        public final Office office;
        public final String lat;
        public final String lng;

        Manager(Map<String, Object> seed, Office office, String lat, String lng) {
            this.userId = (String) seed.get("userId");
            this.seed = seed;
            this.office = office;
            this.lat = lat;
            this.lng = lng;
        }

        public String name() {
            return (String) seed.get("name");
        }

        public String photo() {
            return (String) seed.get("photo");
        }

        public String bank() {
            return (String) seed.get("bank");
        }

        boolean isStar() {
            return Boolean.TRUE.equals(seed.get("isStar"));
        }
    }

    private final LenderServer server;
    private final List<Office> offices = new ArrayList<>();
    private final Map<String, Manager> managers = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Catalog(LenderServer server) {
        this.server = server;
        Map<String, Object> seed = (Map<String, Object>) LenderServer.seed("managers.json");
        Map<String, Map<String, Object>> banks = new LinkedHashMap<>();
        for (Object b : (List<Object>) seed.get("banks")) {
            banks.put((String) ((Map<String, Object>) b).get("id"), (Map<String, Object>) b);
        }
        Map<String, Map<String, Object>> districts = new LinkedHashMap<>();
        for (Object d : (List<Object>) seed.get("districts")) {
            districts.put((String) ((Map<String, Object>) d).get("county"), (Map<String, Object>) d);
        }
        Map<String, Office> byKey = new LinkedHashMap<>();
        for (Object o : (List<Object>) seed.get("managers")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Map<String, Object> district = districts.get(m.get("county"));
            String key = m.get("bank") + "|" + m.get("county");
            Office office = byKey.get(key);
            if (office == null) {
                office = new Office("o" + (offices.size() + 1), banks.get(m.get("bank")), district);
                offices.add(office);
                byKey.put(key, office);
            }
            // Each manager sits a little off the district's centre, around it.
            int n = managers.size();
            double lat = ((Number) district.get("lat")).doubleValue() + 0.004 * ((n % 3) - 1);
            double lng = ((Number) district.get("lng")).doubleValue() + 0.005 * (((n / 3) % 3) - 1) + 0.002 * (n % 3);
            managers.put((String) m.get("userId"),
                    new Manager(m, office, String.format("%.6f", lat), String.format("%.6f", lng)));
        }
        for (Object o : (List<Object>) LenderServer.seed("products.json")) {
            Map<String, Object> p = (Map<String, Object>) o;
            products.put((String) p.get("productId"), p);
        }
        server.on("/api/common/creditManagerList", this::managersOfArea);
        server.on("/api/c/creditManager/detail", this::managerDetail);
        server.on("/api/a1/productDetail", this::productDetail);
        server.on("/api/c/productDetailAndCreditManager", this::productAndManagers);
        server.on("/api/c/matchTest", this::matchTest);
    }

    /** The manager with this user id, or null. */
    public Manager manager(String userId) {
        return userId == null ? null : managers.get(userId);
    }

    public List<Manager> managers() {
        return new ArrayList<>(managers.values());
    }

    /** The product with this id (its seed record), or null. */
    public Map<String, Object> product(String productId) {
        return productId == null ? null : products.get(productId);
    }

    /** The products that a manager offers: those of his bank. */
    public List<Map<String, Object>> productsOf(Manager m) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : products.values()) {
            if (m.bank().equals(p.get("bank"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** The managers who offer a product: those of its bank. */
    public List<Manager> managersOf(Map<String, Object> product) {
        List<Manager> list = new ArrayList<>();
        for (Manager m : managers.values()) {
            if (m.bank().equals(product.get("bank"))) {
                list.add(m);
            }
        }
        return list;
    }

    /** A product as the beans read it; collect is the caller's flag, or null to leave it out. */
    public Map<String, Object> productRow(Map<String, Object> p, String collect) {
        Map<String, Object> row = new LinkedHashMap<>(p);
        row.remove("bank");
        row.put("match", "");
        if (collect != null) {
            row.put("collect", collect);
        }
        return row;
    }

    /** An area's name without its 省/市/区/县 suffix, as the geocoder and the seed may differ in it. */
    static String plain(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        for (String suffix : new String[] {"特别行政区", "自治区", "省", "市", "区", "县"}) {
            if (s.length() > suffix.length() && s.endsWith(suffix)) {
                return s.substring(0, s.length() - suffix.length());
            }
        }
        return s;
    }

    private static boolean sameArea(String asked, String seed) {
        return asked == null || plain(asked).equals(plain(seed));
    }

    /** CREDITMANAGER: the managers whose office is in the named province, city and county. */
    private Object managersOfArea(LenderServer.Call call) {
        String province = call.get("provinceName");
        String city = call.get("cityName");
        String county = call.get("countyName");
        List<Map<String, Object>> rows = new ArrayList<>();
        if (province != null || city != null || county != null) {
            for (Manager m : managers.values()) {
                Office o = m.office;
                if (sameArea(province, o.province) && sameArea(city, o.city) && sameArea(county, o.county)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userId", m.userId);
                    row.put("userName", m.name());
                    row.put("photo", m.photo());
                    row.put("score", m.seed.get("score"));
                    row.put("jobYear", m.seed.get("jobYear"));
                    row.put("isStar", m.isStar());
                    row.put("officeId", o.id);
                    row.put("officeName", o.name);
                    row.put("officeAddress", o.address);
                    row.put("officeLogo", o.bank.get("logo"));
                    row.put("headOfficeId", o.bank.get("id"));
                    row.put("headOfficeName", o.bank.get("name"));
                    row.put("latitude", m.lat);
                    row.put("longitude", m.lng);
                    row.put("collectCount", String.valueOf(server.collections.collectors("manager", m.userId)));
                    row.put("tradeCount", "0");
                    rows.add(row);
                }
            }
        }
        if (rows.isEmpty()) {
            return Reply.error(1002, "该地区暂无信贷经理");
        }
        return Reply.page(rows, rows.size());
    }

    /** CREDITMANAGERDETAIL: a manager's profile and a page of his products. */
    private Object managerDetail(LenderServer.Call call) {
        Manager m = manager(call.get("userId"));
        if (m == null) {
            return Reply.error(1001, "信贷经理不存在");
        }
        Map<String, Object> office = new LinkedHashMap<>();
        office.put("id", m.office.id);
        office.put("name", m.office.name);
        office.put("address", m.office.address);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", m.userId);
        user.put("loginName", m.seed.get("loginName"));
        user.put("name", m.name());
        user.put("photo", m.photo());
        user.put("mobile", m.seed.get("loginName"));
        Map<String, Object> cm = new LinkedHashMap<>();
        cm.put("id", m.userId);
        for (String k : new String[] {"score", "isBanks", "authentication", "jobYear"}) {
            cm.put(k, m.seed.get(k));
        }
        cm.put("isStar", m.isStar());
        cm.put("photoPath", m.photo());
        cm.put("officeLogoPath", m.office.bank.get("logo"));
        cm.put("tel", m.seed.get("loginName"));
        cm.put("latitude", m.lat);
        cm.put("longitude", m.lng);
        cm.put("workAddress", m.office.address);
        cm.put("office", office);
        cm.put("user", user);
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> p : productsOf(m)) {
            products.add(productRow(p, null));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("creditManager", cm);
        row.put("productList", Reply.slice(products, Math.max(1, call.getInt("pageNo", 1)), call.getInt("pageSize", 10)));
        row.put("collect", server.collections.collectId(call.tokenUser(), "manager", m.userId) != null ? "1" : "0");
        row.put("collectCount", server.collections.collectors("manager", m.userId));
        row.put("tradeCount", 0);
        return Reply.page(List.of(row), products.size());
    }

    /** PRODUCTDETAIL: a product and whether the caller collected it. */
    private Object productDetail(LenderServer.Call call) {
        Map<String, Object> p = product(call.get("productId"));
        if (p == null) {
            return Reply.error(1001, "产品不存在");
        }
        boolean collected = server.collections.collectId(call.tokenUser(), "product", (String) p.get("productId")) != null;
        return Reply.ok(productRow(p, collected ? "1" : "0"));
    }

    /** PRODUCTDETAILADDMANAGER: a product and the managers who offer it, as the caller knows them. */
    private Object productAndManagers(LenderServer.Call call) {
        Map<String, Object> p = product(call.get("productId"));
        if (p == null) {
            return Reply.error(1001, "产品不存在");
        }
        String user = call.tokenUser();
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Manager m : managersOf(p)) {
            String groupId = "";
            if (user != null) {
                for (ChatGroups.Group g : server.chatGroups.groupsOf(user)) {
                    if (g.managerId.equals(m.userId)) {
                        groupId = g.id;
                    }
                }
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("userId", m.userId);
            card.put("userName", m.name());
            card.put("photo", m.photo());
            card.put("groupId", groupId);
            card.put("isStar", m.isStar());
            card.put("isOnLine", Boolean.TRUE.equals(m.seed.get("isOnLine")));
            card.put("isTalk", !groupId.isEmpty());
            card.put("isCollection", server.collections.collectId(user, "manager", m.userId) != null);
            card.put("minRate", p.get("minRate"));
            card.put("rate", p.get("rate"));
            card.put("grantTime", p.get("grantTime") + "天");
            cards.add(card);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("productInfo", productRow(p, null));
        row.put("creditManagerList", cards);
        return Reply.ok(row);
    }

    /**
     * MATCHTEST: how well the manager's products suit the demand (the best product's score, 0 to
     * 10); from 6 up the user may chat with the manager, in the group of user, manager and demand.
     */
    private Object matchTest(LenderServer.Call call) {
        Manager m = manager(call.get("creditManagerId"));
        if (m == null) {
            return Reply.error(1001, "信贷经理不存在");
        }
        Demands.Demand d = server.demands.demand(call.get("demandId"));
        if (d == null || "4".equals(d.status)) {
            return Reply.error(1001, "需求不存在");
        }
        int level = 0;
        for (Map<String, Object> p : productsOf(m)) {
            level = Math.max(level, server.demands.score(d, p));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("matchLevel", String.valueOf(level));
        if (level >= 6) {
            row.put("isChat", "1");
            row.put("groupId", server.chatGroups.group(d.userId, m.userId, d.id, server.demands.name(d)));
        } else {
            row.put("isChat", "0");
            row.put("groupId", "");
        }
        return Reply.ok(row);
    }
}
