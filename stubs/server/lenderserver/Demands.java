/*
 * Part of the stand-in lender server: the loan-demand dictionaries (seed data/dictionaries.json), the
 * users' loan demands (create, list, detail, make current, re-release, cancel, delete) and the matching
 * of a demand against the seed products (data/products.json).
 */
package lenderserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Demands {

    /** The prefix of the dictionaries' keys (ENUMVAIUE lists them under these keys). */
    static final String PREFIX = "biz_loan_demand_";
    /** The demand's coded fields: param "x.id" holds an id of dictionary PREFIX + x. */
    static final List<String> CODED = Arrays.asList("purpose", "guaranteeCondition", "loanLimit", "identity",
            "incomeOfYear", "unitProperty", "education", "jobTerm", "duty", "age", "industry");
    static final List<String> FLAGS = Arrays.asList("hasLocalAnmelden", "hasLocalFund", "hasCar", "hasHouse",
            "hasLocalSecurity", "hasMarriage", "hasLocationRegister");
    static final List<String> FIGURES = Arrays.asList("netincomeOfYear", "turnoverOfYear", "companyTerm",
            "staffOfNumber", "provinceName", "cityName", "countyName", "remarks");

    /** One loan demand. status: 1 待发布, 2 已发布, 3 已取消, 4 已删除, 5 已过期, 6 已成交. */
    public static final class Demand {
        public final String id;
        public final String code;
        public final String userId;
        /** Every field the app sent (requireMoney, "purpose.id", flags, figures, userName, sex ...). */
        public final Map<String, String> fields = new LinkedHashMap<>();
        public volatile String status = "2";
        public volatile boolean current;
        public volatile long releaseTime = System.currentTimeMillis();
        final long seq;

        Demand(String id, String code, String userId, long seq) {
            this.id = id;
            this.code = code;
            this.userId = userId;
            this.seq = seq;
        }
    }

    private final LenderServer server;
    /** dictionary key -> its entries ({id, label, value, description, ...}). */
    private final Map<String, List<Map<String, Object>>> dictionaries = new LinkedHashMap<>();
    /** entry id -> entry, across all dictionaries. */
    private final Map<String, Map<String, Object>> entries = new ConcurrentHashMap<>();
    private final Map<String, Demand> demands = new ConcurrentHashMap<>();
    /** The seed products (data/products.json, Catalog's); their rows come from Catalog.productRow. */
    private final List<Map<String, Object>> products = new ArrayList<>();
    private long next = 1;

    @SuppressWarnings("unchecked")
    Demands(LenderServer server) {
        this.server = server;
        Map<String, Object> seed = (Map<String, Object>) LenderServer.seed("dictionaries.json");
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            int sort = 10;
            for (Object o : (List<Object>) e.getValue()) {
                Map<String, Object> entry = new LinkedHashMap<>((Map<String, Object>) o);
                entry.put("type", e.getKey());
                entry.put("sort", String.valueOf(sort));
                entry.put("parentId", "0");
                entry.put("createDate", "2026-01-01 00:00:00");
                entry.put("updateDate", "2026-01-01 00:00:00");
                entry.put("isNewRecord", false);
                sort += 10;
                list.add(entry);
                entries.put((String) entry.get("id"), entry);
            }
            dictionaries.put(e.getKey(), list);
        }
        for (Object o : (List<Object>) LenderServer.seed("products.json")) {
            products.add((Map<String, Object>) o);
        }
        server.on("/api/common/enumValue", this::enumValue);
        server.on("/api/c/loanDemand", this::create);
        server.on("/api/c/loanDemands", this::list);
        server.on("/api/c/loanDemandDetail", this::detail);
        server.on("/api/c/loanDemand/changeCurrentDemand", this::changeCurrent);
        server.on("/api/c/loanDemand/release", this::release);
        server.on("/api/c/loanDemandStatus", this::status);
        server.on("/api/c/matchProducts", this::match);
    }

    /** The demand with this id (deleted ones too), or null. */
    public Demand demand(String id) {
        return id == null ? null : demands.get(id);
    }

    /** The user's demands that are not deleted: the current one first, then the newest. */
    public List<Demand> demandsOf(String userId) {
        List<Demand> mine = new ArrayList<>();
        for (Demand d : demands.values()) {
            if (d.userId.equals(userId) && !"4".equals(d.status)) {
                mine.add(d);
            }
        }
        mine.sort((a, b) -> a.current != b.current ? (a.current ? -1 : 1)
                : a.releaseTime != b.releaseTime ? Long.compare(b.releaseTime, a.releaseTime) : Long.compare(b.seq, a.seq));
        return mine;
    }

    /** The dictionary entry with this id, or null. */
    public Map<String, Object> entry(String id) {
        return id == null ? null : entries.get(id);
    }

    /** The label of the dictionary entry with this id, or "". */
    public String label(String id) {
        Map<String, Object> e = entry(id);
        return e == null ? "" : String.valueOf(e.get("label"));
    }

    /** The demand's name: its amount and purpose, e.g. "50万经营周转". */
    public String name(Demand d) {
        return d.fields.get("requireMoney") + "万" + label(d.fields.get("purpose.id"));
    }

    /**
     * How well a product suits a demand, 0 to 10: 2 points for each of the demand's identity,
     * guarantee and purpose among the product's, the amount within the product's range, and the
     * demand's term no longer than the product's longest.
     */
    public int score(Demand d, Map<String, Object> product) {
        int score = 0;
        if (among(d.fields.get("identity.id"), product.get("identityId"))) {
            score += 2;
        }
        if (among(d.fields.get("guaranteeCondition.id"), product.get("guaranteeConditionId"))) {
            score += 2;
        }
        if (among(d.fields.get("purpose.id"), product.get("purposeId"))) {
            score += 2;
        }
        double money = number(d.fields.get("requireMoney"));
        if (money >= number(product.get("loanLimits")) && money <= number(product.get("loanLimite"))) {
            score += 2;
        }
        if (months(d.fields.get("loanLimit.id")) <= months(product.get("loanLimitId"))) {
            score += 2;
        }
        return score;
    }

    private static boolean among(String id, Object ids) {
        return id != null && ids != null && Arrays.asList(String.valueOf(ids).split(",")).contains(id);
    }

    private static double number(Object v) {
        try {
            return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int months(Object loanLimitId) {
        Map<String, Object> e = entry(loanLimitId == null ? null : String.valueOf(loanLimitId));
        return e == null ? 0 : (int) number(e.get("value"));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** ENUMVAIUE: one row holding every dictionary (or only the one that type names). */
    private Object enumValue(LenderServer.Call call) {
        String type = call.get("type");
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : dictionaries.entrySet()) {
            if (type == null || e.getKey().equals(type) || e.getKey().equals(PREFIX + type)) {
                row.put(e.getKey(), e.getValue());
            }
        }
        if (row.isEmpty()) {
            return Reply.error(1001, "没有该字典类型：" + type);
        }
        return Reply.ok(row);
    }

    /** CREATELOANDEMAND: a new published demand holding every field sent; it becomes the user's current one. */
    private Object create(LenderServer.Call call) {
        String userId = call.get("user.id") != null ? call.get("user.id") : call.tokenUser();
        Accounts.User user = server.accounts.user(userId);
        if (user == null) {
            return Reply.error(1001, "用户不存在");
        }
        if (number(call.get("requireMoney")) <= 0) {
            return Reply.error(1001, "请填写贷款额度");
        }
        for (String field : CODED) {
            String id = call.get(field + ".id");
            Map<String, Object> e = entry(id);
            if (field.equals("purpose") || field.equals("guaranteeCondition") || field.equals("loanLimit")
                    || field.equals("identity") ? e == null : id != null && e == null) {
                return Reply.error(1001, "参数错误：" + field);
            }
            if (e != null && !(PREFIX + field).equals(e.get("type"))) {
                return Reply.error(1001, "参数错误：" + field);
            }
        }
        Demand d;
        synchronized (this) {
            long seq = next++;
            d = new Demand("d" + (1000 + seq), new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + String.format("%04d", seq), user.id, seq);
        }
        for (Map.Entry<String, String> p : call.params.entrySet()) {
            if (!p.getKey().equals("accessToken") && !p.getKey().equals("terminalType") && call.get(p.getKey()) != null) {
                d.fields.put(p.getKey(), p.getValue());
            }
        }
        String userName = call.get("userName");
        String sex = call.get("sex");
        if (userName != null && sex != null && user.name.isEmpty() && user.sex.isEmpty()) {
            user.name = userName;
            user.sex = sex;
        }
        demands.put(d.id, d);
        makeCurrent(d);
        return Reply.ok(info(d));
    }

    private synchronized void makeCurrent(Demand target) {
        for (Demand d : demands.values()) {
            if (d.userId.equals(target.userId)) {
                d.current = d == target;
            }
        }
    }

    /** A demand as a LoanDemandInfo row. */
    private Map<String, Object> info(Demand d) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("demandId", d.id);
        row.put("demandCode", d.code);
        row.put("status", d.status);
        row.put("currentDemand", d.current ? "1" : "0");
        row.put("releaseTime", time(d.releaseTime));
        row.put("loanMoney", d.fields.get("requireMoney"));
        row.put("demandName", name(d));
        for (String field : Arrays.asList("identity", "loanLimit", "purpose", "guaranteeCondition")) {
            row.put(field + "Id", d.fields.get(field + ".id"));
            row.put(field + "Name", label(d.fields.get(field + ".id")));
        }
        return row;
    }

    /** LOANDEMAND: a page of the user's demands, the current one first, deleted ones left out. */
    private Object list(LenderServer.Call call) {
        String userId = call.get("userId") != null ? call.get("userId") : call.tokenUser();
        if (userId == null) {
            return Reply.page(List.of(), 0);
        }
        List<Demand> mine = demandsOf(userId);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Demand d : Reply.slice(mine, Math.max(1, call.getInt("pageNo", 1)), call.getInt("pageSize", 10))) {
            rows.add(info(d));
        }
        return Reply.page(rows, mine.size());
    }

    /** LOANDEMANDDETAIL and DEAND_DETAIL: the demand with its dictionary entries as {id, label, ...} objects. */
    private Object detail(LenderServer.Call call) {
        Demand d = demand(call.get("demandId"));
        if (d == null) {
            return Reply.error(1001, "需求不存在");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", d.id);
        row.put("demandCode", d.code);
        row.put("name", name(d));
        row.put("requireMoney", d.fields.get("requireMoney"));
        row.put("status", d.status);
        row.put("currentDemand", d.current ? "1" : "0");
        row.put("releaseTime", time(d.releaseTime));
        for (String field : CODED) {
            Map<String, Object> e = entry(d.fields.get(field + ".id"));
            if (e != null) {
                Map<String, Object> bean = new LinkedHashMap<>();
                for (String k : Arrays.asList("id", "label", "value", "description", "type", "sort", "parentId")) {
                    bean.put(k, e.get(k));
                }
                row.put(field, bean);
            }
        }
        for (String flag : FLAGS) {
            row.put(flag, "1".equals(d.fields.get(flag)) ? "1" : "0");
        }
        for (String figure : FIGURES) {
            row.put(figure, d.fields.getOrDefault(figure, ""));
        }
        Accounts.User user = server.accounts.user(d.userId);
        String userName = d.fields.getOrDefault("userName", user == null ? "" : user.name);
        row.put("userName", userName);
        row.put("sex", d.fields.getOrDefault("sex", user == null ? "" : user.sex));
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", d.userId);
        u.put("name", userName);
        u.put("photo", user == null ? "" : user.photo);
        u.put("mobile", user == null || user.anonymous ? "" : user.phone);
        row.put("user", u);
        return Reply.ok(row);
    }

    /** CHANGECURRENTEMAND: the target becomes its owner's current demand. */
    private Object changeCurrent(LenderServer.Call call) {
        Demand target = demand(call.get("targetDemandId"));
        if (target == null || "4".equals(target.status)) {
            return Reply.error(1001, "需求不存在");
        }
        if ("3".equals(target.status) || "5".equals(target.status)) {
            return Reply.error(1001, "该需求已取消或已过期，请重新发布");
        }
        makeCurrent(target);
        return Reply.ok();
    }

    /** RELEASE: a cancelled or expired demand is published again, now, and becomes current. */
    private Object release(LenderServer.Call call) {
        Demand target = demand(call.get("targetDemandId"));
        if (target == null || "4".equals(target.status)) {
            return Reply.error(1001, "需求不存在");
        }
        target.status = "2";
        target.releaseTime = System.currentTimeMillis();
        makeCurrent(target);
        return Reply.ok();
    }

    /** CANCEL_/DELETE_LOANDEMANDSTATUS: status 3 cancels, 4 deletes; current passes to the newest one left. */
    private Object status(LenderServer.Call call) {
        Demand d = demand(call.get("id"));
        String status = call.get("status");
        if (d == null || "4".equals(d.status)) {
            return Reply.error(1001, "需求不存在");
        }
        if (!"3".equals(status) && !"4".equals(status)) {
            return Reply.error(1001, "状态错误");
        }
        d.status = status;
        if ("4".equals(status) && d.current) {
            d.current = false;
            List<Demand> left = demandsOf(d.userId);
            if (!left.isEmpty()) {
                makeCurrent(left.get(0));
            }
        }
        return Reply.ok();
    }

    /** MATCHPRODUCTS: the products that meet at least three of the demand's five criteria, best first. */
    private Object match(LenderServer.Call call) {
        Demand d = demand(call.get("demandId"));
        if (d == null || "4".equals(d.status)) {
            return Reply.error(1001, "需求不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : products) {
            int score = score(d, p);
            if (score >= 6) {
                Map<String, Object> row = server.catalog.productRow(p, null);
                row.put("logo", p.get("officeLogo"));
                row.put("match", String.valueOf(score));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> {
            int c = Integer.compare(Integer.parseInt((String) b.get("match")), Integer.parseInt((String) a.get("match")));
            return c != 0 ? c : String.valueOf(b.get("releaseTime")).compareTo(String.valueOf(a.get("releaseTime")));
        });
        return Reply.page(Reply.slice(rows, Math.max(1, call.getInt("pageNo", 1)), call.getInt("pageSize", 10)), rows.size());
    }
}
