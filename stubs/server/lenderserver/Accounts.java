/*
 * Part of the stand-in lender server: users and their logins, SMS codes (written to the log in place
 * of a text message), privacy settings, app versions and push-id bindings.
 */
package lenderserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor registers the account endpoints with the server. Users are kept in two
 * concurrent maps, by id and by phone, and addUser fills both under the object's lock. SMS codes
 * are stored under "tel|bizcode"; a non-anonymous register and forgetPassword each check the
 * stored code and then remove it, so a code works once. Login compares the password hash without
 * regard to case and binds the call's token to the user id; logout clears that binding. notifyUser
 * sends through PushServer only to push ids bound to the user while the user's push setting is
 * "1", and counts the sends that succeed.
 */
public final class Accounts {

    /** One account: a phone user, or a device's anonymous one (phone = device uuid). */
    public static final class User {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String phone;
        public final boolean anonymous;
        public volatile String password;
        public volatile String name = "";
        public volatile String sex = "";
        public volatile String photo = "";
        /** Privacy settings: basic info public, phone exchange without check, push. */
        public volatile String basicInfo = "1";
        public volatile String tel = "0";
        public volatile String push = "1";

        User(String phone, String password, boolean anonymous) {
            this.phone = phone;
            this.password = password;
            this.anonymous = anonymous;
        }

        Map<String, Object> loginRow(String cookie) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", id);
            row.put("userName", name);
            row.put("sex", sex);
            row.put("phone", phone);
            row.put("cookie", cookie);
            row.put("photo", photo);
            row.put("loginFlag", "1");
            row.put("officeId", "");
            row.put("officeName", "");
            return row;
        }
    }

    private final LenderServer server;
    private final Map<String, User> byId = new ConcurrentHashMap<>();
    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    /** "tel|bizcode" -> the last SMS code sent. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** push id -> user id (PushToServer, REGISTER). */
    public final Map<String, String> pushUsers = new ConcurrentHashMap<>();
    /** app type ("1" this app, "2" the credit managers' app) -> its latest version record. */
    public final Map<String, Map<String, Object>> versions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The push server the app's NotificationService connects to. */
    public final PushServer push = new PushServer();

    @SuppressWarnings("unchecked")
    Accounts(LenderServer server) {
        this.server = server;
        for (Object v : (List<Object>) LenderServer.seed("versions.json")) {
            Map<String, Object> version = (Map<String, Object>) v;
            versions.put(String.valueOf(version.get("type")), version);
        }
        server.on("/api/common/user/checkLoginName", this::checkLoginName);
        server.on("/api/common/user/register", this::register);
        server.on("/api/sms/code", this::validateCode);
        server.on("/api/common/user/forgetPassword", this::forgetPassword);
        server.on("/api/common/user/login", this::login);
        server.on("/api/common/user/logout", this::logout);
        server.on("/api/common/user/baseInfo", this::baseInfo);
        server.on("/api/common/getPrivacy", this::getPrivacy);
        server.on("/api/common/privacy", this::privacy);
        server.on("/api/common/version", this::version);
        server.on("/api/common/newVersion", this::version);
        server.on("/api/common/user/registPushRelation", this::pushRelation);
        server.on("/app/imUser/getMessagePhoto", this::friendPic);
    }

    /** The user with this id, or null. */
    public User user(String id) {
        return id == null ? null : byId.get(id);
    }

    /** The user with this phone (or device uuid), or null. */
    public User byPhone(String phone) {
        return phone == null ? null : byPhone.get(phone);
    }

    /** Creates a user; password is the MD5 hex the app sends. */
    public synchronized User addUser(String phone, String password, boolean anonymous) {
        User user = new User(phone, password, anonymous);
        byId.put(user.id, user);
        byPhone.put(phone, user);
        return user;
    }

    /** The SMS code last sent to tel for bizcode ("register", "resetpwd"), or null. */
    public String code(String tel, String bizcode) {
        return codes.get(tel + "|" + bizcode);
    }

    /** Pushes a notification to each device bound to the user while the user's push setting is on. */
    public int notifyUser(String userId, String title, String message, String uri, String type) {
        User user = user(userId);
        int sent = 0;
        for (Map.Entry<String, String> e : pushUsers.entrySet()) {
            if (e.getValue().equals(userId) && user != null && "1".equals(user.push)
                    && push.send(e.getKey(), title, message, uri, type)) {
                sent++;
            }
        }
        return sent;
    }

    private Object checkLoginName(LenderServer.Call call) {
        boolean known = byPhone(call.get("loginName")) != null;
        return known ? Reply.rows(1006, "用户已存在", List.of(true), 1)
                : Reply.rows(1011, "用户不存在", List.of(false), 1);
    }

    private Object register(LenderServer.Call call) {
        String phone = call.get("phone");
        String password = call.get("password");
        if (phone == null || password == null) {
            return Reply.error(1, "手机号和密码不能为空");
        }
        User user;
        synchronized (this) {
            user = byPhone(phone);
            if ("true".equals(call.get("isAnonymity"))) {
                if (user == null) {
                    user = addUser(phone, password, true);
                }
            } else {
                if (user != null) {
                    return Reply.error(1, "该手机号已注册");
                }
                if (call.get("code") == null || !call.get("code").equals(codes.get(phone + "|register"))) {
                    return Reply.error(1, "验证码错误");
                }
                codes.remove(phone + "|register");
                user = addUser(phone, password, false);
            }
        }
        if (call.get("pushId") != null) {
            pushUsers.put(call.get("pushId"), user.id);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("phone", user.phone);
        row.put("id", user.id);
        row.put("no", "");
        row.put("loginFlag", "1");
        row.put("loginName", user.phone);
        row.put("userType", user.anonymous ? "anonymous" : "1");
        row.put("newPassword", "");
        return Reply.ok(row);
    }

    private Object validateCode(LenderServer.Call call) {
        String tel = call.get("tel");
        String bizcode = call.get("bizcode");
        if (tel == null || bizcode == null) {
            return Reply.error(1, "手机号不能为空");
        }
        User user = byPhone(tel);
        if ("register".equals(bizcode) && user != null) {
            return Reply.error(1, "该手机号已注册");
        }
        if ("resetpwd".equals(bizcode) && (user == null || user.anonymous)) {
            return Reply.error(1, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel + "|" + bizcode, code);
        System.out.println("[lender] SMS to " + tel + " (" + bizcode + "): " + code);
        return Reply.ok();
    }

    private Object forgetPassword(LenderServer.Call call) {
        String phone = call.get("phone");
        User user = byPhone(phone);
        if (user == null || user.anonymous) {
            return Reply.error(1, "该手机号未注册");
        }
        if (call.get("code") == null || !call.get("code").equals(codes.get(phone + "|resetpwd"))) {
            return Reply.error(1, "验证码错误");
        }
        if (call.get("password") == null) {
            return Reply.error(1, "密码不能为空");
        }
        codes.remove(phone + "|resetpwd");
        user.password = call.get("password");
        return Reply.ok();
    }

    private Object login(LenderServer.Call call) {
        User user = byPhone(call.get("phone"));
        if (user == null || call.get("password") == null || !user.password.equalsIgnoreCase(call.get("password"))) {
            return Reply.error(1, "手机号或密码错误");
        }
        server.bind(call.token, user.id);
        return Reply.ok(user.loginRow(call.token));
    }

    private Object logout(LenderServer.Call call) {
        server.bind(call.token, null);
        if (call.get("pushId") != null) {
            pushUsers.remove(call.get("pushId"));
        }
        return Reply.ok();
    }

    private Object baseInfo(LenderServer.Call call) {
        User user = user(call.get("id") != null ? call.get("id") : call.tokenUser());
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        if (call.get("name") != null) {
            user.name = call.get("name");
        }
        if (call.get("sex") != null) {
            user.sex = call.get("sex");
        }
        for (byte[] photo : call.files.values()) {
            user.photo = "/userfiles/avatar/" + user.id + "-" + System.currentTimeMillis() + ".jpg";
            server.putFile(user.photo, photo);
        }
        return Reply.ok(user.loginRow(call.token));
    }

    private Object getPrivacy(LenderServer.Call call) {
        User user = user(call.get("userId") != null ? call.get("userId") : call.tokenUser());
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", user.id);
        row.put("basicInfo", user.basicInfo);
        row.put("tel", user.tel);
        row.put("joinGroup", "0");
        row.put("push", user.push);
        return Reply.ok(row);
    }

    private Object privacy(LenderServer.Call call) {
        User user = user(call.get("user.id") != null ? call.get("user.id") : call.get("id"));
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        user.basicInfo = String.valueOf(call.getInt("basicInfo", Integer.parseInt(user.basicInfo)));
        user.tel = String.valueOf(call.getInt("tel", Integer.parseInt(user.tel)));
        user.push = String.valueOf(call.getInt("push", Integer.parseInt(user.push)));
        return Reply.ok();
    }

    private Object version(LenderServer.Call call) {
        Map<String, Object> version = versions.get(call.get("type") == null ? "1" : call.get("type"));
        return version == null ? Reply.error(1, "没有该应用的版本") : Reply.ok(version);
    }

    /** GET_FRIEND_PIC: the user's chat group, its demand and the credit manager in it. */
    private Object friendPic(LenderServer.Call call) {
        String userId = call.get("imUserId") != null ? call.get("imUserId") : call.tokenUser();
        for (ChatGroups.Group g : server.chatGroups.groupsOf(userId)) {
            if (g.id.equals(call.get("groupId"))) {
                Demands.Demand demand = server.demands.demand(g.demandId);
                Catalog.Manager manager = server.catalog.manager(g.managerId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("demandProId", g.demandId);
                row.put("demandCode", demand == null ? "" : demand.code);
                row.put("demandName", g.demandName);
                row.put("nickName", manager == null ? "" : manager.name());
                row.put("photo", manager == null ? "" : manager.photo());
                row.put("contactId", g.managerId);
                row.put("groupId", g.id);
                return Reply.ok(row);
            }
        }
        return Reply.error(1, "群组不存在");
    }

    private Object pushRelation(LenderServer.Call call) {
        String userId = call.get("user.id") != null ? call.get("user.id") : call.tokenUser();
        if (call.get("pushId") == null || user(userId) == null) {
            return Reply.error(1, "推送绑定失败");
        }
        pushUsers.put(call.get("pushId"), userId);
        return Reply.ok();
    }
}
