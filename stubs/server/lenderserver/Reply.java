/* Part of the stand-in lender server: the reply envelope {code, message, data:{total, rows}}. */
package lenderserver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {
    private Reply() {
    }

    /** Success (code 0) with the given rows. */
    public static Map<String, Object> ok(Object... rows) {
        return rows(0, "成功", Arrays.asList(rows), rows.length);
    }

    /** Success (code 0) with a page of rows and the whole count. */
    public static Map<String, Object> page(List<?> rows, int total) {
        return rows(0, "成功", rows, total);
    }

    /** A reply with the given code and message and no rows. */
    public static Map<String, Object> error(int code, String message) {
        return rows(code, message, List.of(), 0);
    }

    public static Map<String, Object> rows(int code, String message, List<?> rows, int total) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", total);
        data.put("rows", rows);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    /** The same reply with its data under "datas" too, for the beans that read that key. */
    public static Map<String, Object> datas(Map<String, Object> reply) {
        reply.put("datas", reply.get("data"));
        return reply;
    }

    /** A page of a list: pageNo counts from 1. */
    public static <T> List<T> slice(List<T> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }
}
