/*
 * Part of the stand-in lender server: what each user collected (credit managers, products, strategy
 * articles; one table, each record with its own id), and the strategy articles (seed
 * data/strategies.json) whose pages live under /f/view-<STRATEGY_PAGE>-<id>.html.
 */
package lenderserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Collections {

    /** The path of a strategy article's page, less the article id and ".html". */
    public static final String STRATEGY_PAGE = "/f/view-a9b3a5df8b2340c2980b90e72318cd83-";

    /** One collected thing: kind is "manager", "product" or "strategy". */
    public static final class Collect {
        public final String id;
        public final String userId;
        public final String kind;
        public final String targetId;

        Collect(String id, String userId, String kind, String targetId) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
            this.targetId = targetId;
        }
    }

    private final LenderServer server;
    private final List<Collect> collects = new ArrayList<>();
    /** The strategy articles by id: {id, title, description, image}. */
    public final Map<String, Map<String, Object>> strategies = new LinkedHashMap<>();
    private int next = 1;

    @SuppressWarnings("unchecked")
    Collections(LenderServer server) {
        this.server = server;
        for (Object o : (List<Object>) LenderServer.seed("strategies.json")) {
            Map<String, Object> s = (Map<String, Object>) o;
            strategies.put((String) s.get("id"), s);
        }
        server.on("/api/c/collect/addCollectManager", call -> toggle(call, "manager",
                server.catalog.manager(call.get("userId")) == null ? null : call.get("userId"), "信贷经理不存在"));
        server.on("/api/c/collect/addCollectProduct", call -> toggle(call, "product",
                server.catalog.product(call.get("productId")) == null ? null : call.get("productId"), "产品不存在"));
        server.on("/api/collect/addCollectStrategy", call -> toggle(call, "strategy",
                strategies.containsKey(call.get("strategyId")) ? call.get("strategyId") : null, "攻略不存在"));
        server.on("/api/common/selectObject", this::judge);
        server.on("/api/c/collect/managerList", call -> list(call, "manager"));
        server.on("/api/c/collect/productList", call -> list(call, "product"));
        server.on("/api/collect/strategyList", call -> list(call, "strategy"));
        server.on("/api/collect/cancel", this::cancel);
    }

    /** The id of the user's collect record of that thing, or null when the user hasn't collected it. */
    public synchronized String collectId(String userId, String kind, String targetId) {
        for (Collect c : collects) {
            if (c.userId.equals(userId) && c.kind.equals(kind) && c.targetId.equals(targetId)) {
                return c.id;
            }
        }
        return null;
    }

    /** How many users collected that thing. */
    public synchronized int collectors(String kind, String targetId) {
        int n = 0;
        for (Collect c : collects) {
            if (c.kind.equals(kind) && c.targetId.equals(targetId)) {
                n++;
            }
        }
        return n;
    }

    /** The user's collect records of a kind, the newest first. */
    public synchronized List<Collect> collectsOf(String userId, String kind) {
        List<Collect> mine = new ArrayList<>();
        for (Collect c : collects) {
            if (c.userId.equals(userId) && c.kind.equals(kind)) {
                mine.add(0, c);
            }
        }
        return mine;
    }

    /** Collects the thing, or uncollects it when the user has it already; the message tells which. */
    private Object toggle(LenderServer.Call call, String kind, String targetId, String unknown) {
        String user = call.tokenUser();
        if (user == null) {
            return Reply.error(1001, "请先登录");
        }
        if (targetId == null) {
            return Reply.error(1001, unknown);
        }
        synchronized (this) {
            String id = collectId(user, kind, targetId);
            if (id != null) {
                collects.removeIf(c -> c.id.equals(id));
                return Reply.rows(0, "取消收藏成功", List.of(), 0);
            }
            collects.add(new Collect("c" + (1000 + next++), user, kind, targetId));
        }
        return Reply.rows(0, "收藏成功", List.of(), 0);
    }

    /** JUDGE_COLLECTION: a strategy article, and whether the user (userId, else the caller) collected it. */
    private Object judge(LenderServer.Call call) {
        Map<String, Object> s = strategies.get(call.get("targetId"));
        if (s == null) {
            return Reply.error(1001, "攻略不存在");
        }
        String user = call.get("userId") != null ? call.get("userId") : call.tokenUser();
        Map<String, Object> article = new LinkedHashMap<>();
        article.put("title", s.get("title"));
        article.put("description", s.get("description"));
        article.put("image", server.base + s.get("image"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("article", article);
        row.put("isCollect", user != null && collectId(user, "strategy", (String) s.get("id")) != null);
        return Reply.ok(row);
    }

    /** MANAGERLIST, PRODUCTLIST, STRATEGY: a page of the caller's collections of a kind. */
    private Object list(LenderServer.Call call, String kind) {
        String user = call.tokenUser();
        if (user == null) {
            return Reply.error(1001, "请先登录");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Collect c : collectsOf(user, kind)) {
            Map<String, Object> row;
            if (kind.equals("manager")) {
                Catalog.Manager m = server.catalog.manager(c.targetId);
                row = new LinkedHashMap<>();
                row.put("userId", m.userId);
                row.put("userName", m.name());
                row.put("photo", m.photo());
                row.put("officeName", m.office.name);
                row.put("score", m.seed.get("score"));
                row.put("isStar", Boolean.TRUE.equals(m.seed.get("isStar")));
            } else if (kind.equals("product")) {
                row = server.catalog.productRow(server.catalog.product(c.targetId), "1");
            } else {
                row = new LinkedHashMap<>();
                row.put("title", strategies.get(c.targetId).get("title"));
                row.put("link", STRATEGY_PAGE + c.targetId + ".html");
            }
            row.put(kind.equals("strategy") ? "id" : "collectId", c.id);
            rows.add(row);
        }
        return Reply.page(Reply.slice(rows, Math.max(1, call.getInt("pageNo", 1)), call.getInt("pageSize", 10)), rows.size());
    }

    /** COLLECTCANCEL: removes one of the caller's collect records, of any kind, by its id. */
    private Object cancel(LenderServer.Call call) {
        String user = call.tokenUser();
        String id = call.get("id");
        synchronized (this) {
            if (user != null && collects.removeIf(c -> c.id.equals(id) && c.userId.equals(user))) {
                return Reply.rows(0, "取消收藏成功", List.of(), 0);
            }
        }
        return Reply.error(1001, "收藏不存在");
    }
}
