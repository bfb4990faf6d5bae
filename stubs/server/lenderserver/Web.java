/*
 * Part of the stand-in lender server: the web pages the app opens that come from data (the help page
 * and one page per strategy article of Collections, made at start under their paths), and
 * SHARE_NOTIFY, which records who shared a page. The fixed pages and the logo are files under www/.
 */
package lenderserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Web {
    public static final String QA_PAGE = "/f/view-da93dd67c45a4236b81edbf0d8ce96b8-ee8f1ebecc8b486fb10557907d90a75f.html";

    /** The users (id, or "" when unknown) of the shares notified, oldest first. */
    public final List<String> shares = new CopyOnWriteArrayList<>();

    Web(LenderServer server) {
        StringBuilder list = new StringBuilder();
        for (Map<String, Object> a : server.collections.strategies.values()) {
            String path = Collections.STRATEGY_PAGE + a.get("id") + ".html";
            String title = esc((String) a.get("title"));
            server.putFile(path, page(title, "<h3>" + title + "</h3><img src=\"" + esc((String) a.get("image"))
                    + "\" width=\"64\"><p>" + esc((String) a.get("description")) + "</p><p><a href=\"/f/help\">帮帮我</a></p>"));
            list.append("<li><a href=\"").append(path).append("\">").append(title).append("</a></li>");
        }
        server.putFile("/f/help", page("帮帮我", "<h3>贷款攻略</h3><ul>" + list + "</ul>"
                + "<p><a href=\"" + QA_PAGE + "\">常见问答</a></p>"));
        server.on("/api/common/shareNotify", call -> {
            String user = call.get("userId") != null ? call.get("userId") : call.tokenUser();
            String who = user == null ? "" : user;
            shares.add(who);
            return Reply.ok(shares.stream().filter(who::equals).count());
        });
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
