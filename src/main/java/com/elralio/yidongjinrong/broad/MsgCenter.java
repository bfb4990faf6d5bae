/*
 * Static registry that maps each message name to its listeners. addListener and removeListener may
 * run on any thread while fireNull walks a copy-on-write list, so a listener added or removed
 * during delivery does not disturb the loop already running.
 */
package com.elralio.yidongjinrong.broad;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process message bus: listeners are added per message name and called synchronously on the
 * thread that fires the message.
 */
public class MsgCenter {

    private static final Map<String, List<MsgListener>> listeners = new ConcurrentHashMap<String, List<MsgListener>>();

    public static void addListener(MsgListener listener, String... msgs) {
        for (String msg : msgs) {
            List<MsgListener> list = listeners.get(msg);
            if (list == null) {
                // putIfAbsent followed by get: if two threads add the same new name at once, both
                // end up adding to the one list that won.
                listeners.putIfAbsent(msg, new CopyOnWriteArrayList<MsgListener>());
                list = listeners.get(msg);
            }
            list.add(listener);
        }
    }

    public static void removeListener(MsgListener listener, String... msgs) {
        for (String msg : msgs) {
            List<MsgListener> list = listeners.get(msg);
            if (list != null) {
                // A name with no list, or a listener that is not in it, is ignored; lists that
                // become empty stay in the map.
                list.remove(listener);
            }
        }
    }

    /** Delivers msg to every listener of it, with no sender. */
    public static void fireNull(String msg, Object... args) {
        List<MsgListener> list = listeners.get(msg);
        if (list != null) {
            for (MsgListener listener : list) {
                listener.onMsg(null, msg, args);
            }
        }
    }
}
