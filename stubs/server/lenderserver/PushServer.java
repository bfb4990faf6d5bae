/*
 * Stand-in for the push server (androidpn style) that the app's push.NotificationService connects
 * to: a loopback socket where each device registers its push id with a line "REGISTER <id>", and
 * receives the notifications sent to that id as JSON lines {id, apiKey, title, message, uri, type}.
 * Its address goes to the system property push.server, which the service reads.
 */
package lenderserver;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PushServer {

    /** push id -> the device's connection. */
    private final Map<String, Socket> devices = new ConcurrentHashMap<>();
    private final ServerSocket socket;

    PushServer() {
        try {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("push server can't start", e);
        }
        System.setProperty("push.server", "127.0.0.1:" + socket.getLocalPort());
        Thread accept = new Thread(this::accept, "push-server");
        accept.setDaemon(true);
        accept.start();
    }

    private void accept() {
        while (true) {
            try {
                Socket device = socket.accept();
                Thread register = new Thread(() -> register(device), "push-device");
                register.setDaemon(true);
                register.start();
            } catch (IOException e) {
                System.out.println("[push] " + e);
            }
        }
    }

    private void register(Socket device) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(device.getInputStream(),
                    StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line != null && line.startsWith("REGISTER ")) {
                String id = line.substring(9).trim();
                Socket old = devices.put(id, device);
                if (old != null) {
                    old.close();
                }
                System.out.println("[push] registered " + id);
            } else {
                device.close();
            }
        } catch (IOException e) {
            System.out.println("[push] " + e);
        }
    }

    /** Whether a device with this push id is connected. */
    public boolean registered(String pushId) {
        Socket device = devices.get(pushId);
        return device != null && !device.isClosed();
    }

    /** Sends a notification to the device with this push id; false when it isn't connected. */
    public boolean send(String pushId, String title, String message, String uri, String type) {
        Socket device = devices.get(pushId);
        if (device == null) {
            return false;
        }
        Map<String, String> n = new LinkedHashMap<>();
        n.put("id", UUID.randomUUID().toString().replace("-", ""));
        n.put("apiKey", "lender");
        n.put("title", title);
        n.put("message", message);
        n.put("uri", uri);
        n.put("type", type);
        try {
            OutputStream out = device.getOutputStream();
            synchronized (device) {
                out.write((JSON.toJSONString(n) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            System.out.println("[push] to " + pushId + ": " + n);
            return true;
        } catch (IOException e) {
            devices.remove(pushId, device);
            return false;
        }
    }
}
