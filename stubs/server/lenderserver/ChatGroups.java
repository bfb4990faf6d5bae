/*
 * Part of the stand-in lender server: the chat groups of a user, a credit manager and a loan demand
 * (the chat itself runs on the Easemob stand-in). CREATE_IM_USER_FRIEND makes or finds a group,
 * GET_FRIEND_LIST lists the user's groups by demand, DELETE_FRIEND removes one, GET_MORE brings the
 * next manager to a demand.
 */
package lenderserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatGroups {

    /** One chat group: the user, the manager (contact) and the demand it is about. */
    public static final class Group {
        public final String id;
        public final String userId;
        public final String managerId;
        public final String demandId;
        public final String demandName;

        Group(String id, String userId, String managerId, String demandId, String demandName) {
            this.id = id;
            this.userId = userId;
            this.managerId = managerId;
            this.demandId = demandId;
            this.demandName = demandName;
        }
    }

    private final LenderServer server;
    private final List<Group> groups = new ArrayList<>();
    private int next = 1;

    ChatGroups(LenderServer server) {
        this.server = server;
        server.on("/app/imUser/createImUserFriend", this::create);
        server.on("/app/imUser/getContactList", this::list);
        server.on("/api/common/removeContactUser", this::remove);
        server.on("/api/c/demand/getMoreCreditManagers", this::more);
    }

    /** The group of user, manager and demand, made when there is none yet; its id. */
    public synchronized String group(String userId, String managerId, String demandId, String demandName) {
        for (Group g : groups) {
            if (g.userId.equals(userId) && g.managerId.equals(managerId) && same(g.demandId, demandId)) {
                return g.id;
            }
        }
        Group g = new Group("g" + (100000 + next++), userId, managerId, demandId == null ? "" : demandId,
                demandName == null ? "" : demandName);
        groups.add(g);
        return g.id;
    }

    /** The user's groups, in the order they were made. */
    public synchronized List<Group> groupsOf(String userId) {
        List<Group> mine = new ArrayList<>();
        for (Group g : groups) {
            if (g.userId.equals(userId)) {
                mine.add(g);
            }
        }
        return mine;
    }

    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    private String user(LenderServer.Call call) {
        String user = call.tokenUser();
        return user != null ? user : call.get("userId");
    }

    private Object create(LenderServer.Call call) {
        String user = user(call);
        String manager = call.get("contactId");
        Map<String, Object> datas = new LinkedHashMap<>();
        if (user == null || manager == null || !contactExists(manager)) {
            datas.put("groupId", "");
            return withDatas(1, "对方暂不在线", datas);
        }
        datas.put("groupId", group(user, manager, call.get("demProId"), call.get("demProIdName")));
        return withDatas(0, "成功", datas);
    }

    private Object list(LenderServer.Call call) {
        String user = user(call);
        if (user == null) {
            return Reply.error(1, "请先登录");
        }
        Map<String, Map<String, Object>> byDemand = new LinkedHashMap<>();
        for (Group g : groupsOf(user)) {
            Map<String, Object> out = byDemand.get(g.demandId);
            if (out == null) {
                out = new LinkedHashMap<>();
                out.put("demandType", "1");
                out.put("demProId", g.demandId);
                out.put("demProName", g.demandName.isEmpty() ? "未关联需求" : g.demandName);
                out.put("rows", new ArrayList<Map<String, Object>>());
                byDemand.put(g.demandId, out);
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> rows = (List<Map<String, Object>>) out.get("rows");
            Map<String, Object> in = new LinkedHashMap<>();
            in.put("groupName", g.demandName);
            in.put("imContactsUserId", g.managerId);
            in.put("contactPhoto", contactPhoto(g.managerId));
            in.put("contactName", contactName(g.managerId));
            in.put("groupId", g.id);
            in.put("contactsUserId", g.managerId);
            in.put("demProId", g.demandId);
            in.put("demandCode", demandCode(g.demandId));
            rows.add(in);
            out.put("total", String.valueOf(rows.size()));
        }
        Map<String, Object> datas = new LinkedHashMap<>();
        datas.put("total", String.valueOf(byDemand.size()));
        datas.put("rows", new ArrayList<>(byDemand.values()));
        return withDatas(0, "成功", datas);
    }

    private Object remove(LenderServer.Call call) {
        String user = user(call);
        String groupId = call.get("groupId");
        synchronized (this) {
            for (Group g : groups) {
                if (g.id.equals(groupId) && g.userId.equals(user) && same(g.demandId, call.get("demandId"))) {
                    groups.remove(g);
                    return Reply.ok();
                }
            }
        }
        return Reply.error(1, "联系人不存在");
    }

    private Object more(LenderServer.Call call) {
        String user = user(call);
        String demandId = call.get("demandId");
        if (user == null || demandId == null) {
            return Reply.error(1, "需求不存在");
        }
        Demands.Demand d = server.demands.demand(demandId);
        if (d == null || !d.userId.equals(user)) {
            return Reply.error(1, "需求不存在");
        }
        String demandName = server.demands.name(d);
        List<String> attached = new ArrayList<>();
        for (Group g : groupsOf(user)) {
            if (g.demandId.equals(demandId)) {
                attached.add(g.managerId);
            }
        }
        String manager = nextManager(demandId, attached);
        if (manager == null) {
            return Reply.error(1, "暂无更多信贷经理");
        }
        return Reply.ok(group(user, manager, demandId, demandName));
    }

    private static Map<String, Object> withDatas(int code, String message, Map<String, Object> datas) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("datas", datas);
        return reply;
    }

    // The managers (Catalog) and demands (Demands) live in the other areas' state.

    private boolean contactExists(String managerId) {
        return server.catalog.manager(managerId) != null;
    }

    private String contactName(String managerId) {
        Catalog.Manager m = server.catalog.manager(managerId);
        return m == null ? "" : m.name();
    }

    private String contactPhoto(String managerId) {
        Catalog.Manager m = server.catalog.manager(managerId);
        return m == null ? "" : m.photo();
    }

    private String demandCode(String demandId) {
        Demands.Demand d = server.demands.demand(demandId);
        return d == null ? "" : d.code;
    }

    /** The manager whose products suit the demand best, among those not yet attached to it. */
    private String nextManager(String demandId, List<String> attached) {
        Demands.Demand d = server.demands.demand(demandId);
        if (d == null) {
            return null;
        }
        String best = null;
        int bestScore = -1;
        for (Catalog.Manager m : server.catalog.managers()) {
            if (attached.contains(m.userId)) {
                continue;
            }
            int score = 0;
            for (Map<String, Object> p : server.catalog.productsOf(m)) {
                score = Math.max(score, server.demands.score(d, p));
            }
            if (score > bestScore) {
                best = m.userId;
                bestScore = score;
            }
        }
        return best;
    }
}
