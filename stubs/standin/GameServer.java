/*
 * Stand-in for the game's server, which is not rebuilt here. It serves the app's HTTP protocol for one
 * game at a time on a port of this machine; the opponent's and the server's part is set by hand through
 * the stand-in/... paths. Start: java stubs/standin/GameServer.java PORT
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

public class GameServer {
    private final HttpServer server;
    private String[] f;                  // the 34 fields of the game reply; null: no game
    private int[] dealt = new int[13];
    private String session = "";         // uid of the player of the game, sent back as a cookie
    private long changes = 0;
    private final Map<String, String> uids = new HashMap<>();      // name -> uid
    private final Map<String, String> names = new HashMap<>();     // uid -> name
    private final List<String[]> games = new ArrayList<>();        // uid, opponent, time
    private final Deque<String> gameChat = new ArrayDeque<>();
    private final List<String> lobby = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();       // from|to|message|time
    private String page = null;

    public GameServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        GameServer s = new GameServer(Integer.parseInt(args[0]));
        System.out.println("Stand-in game server on http://127.0.0.1:" + s.port() + "/");
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            boolean mine = f != null && cookie.contains("session=" + session);
            if (path.startsWith("img_profiles/")) {
                send(ex, "image/png", picture(path));
                return;
            }
            String out;
            switch (path) {
                case "php/android_play.php": out = play(q.get("name"), base, ex); break;
                case "php/api.php": out = mine ? reply() : "ok|end"; break;
                case "php/accion.php": out = mine ? action(q) : "ok|end"; break;
                case "php/android_get_chatgame.php":
                    out = mine && !gameChat.isEmpty() ? "ok|ok|" + gameChat.poll() : "ok|none"; break;
                case "php/android_send_chatgame.php":
                    System.out.println("game chat: " + q.get("msg"));
                    out = mine ? "ok|ok" : "ok|error"; break;
                case "php/android_get_chatlobby.php": out = "ok|ok|" + String.join("<br>", lobby); break;
                case "php/android_send_chatlobby.php":
                    String name = names.getOrDefault(session, "Guest");
                    lobby.add("<b>" + html(name) + "</b>: " + q.get("msg"));
                    System.out.println("lobby chat: " + name + ": " + q.get("msg"));
                    out = "ok|ok"; break;
                case "php/android_abandon_game.php":
                    System.out.println("abandon");
                    f = null;
                    out = "ok|ok"; break;
                case "php/android_notification.php": out = notification(); break;
                case "php/android_help.php":
                    out = "<html><body><h3>Help</h3><p>Language: " + html(q.get("lang")) + "</p></body></html>"; break;
                case "php/android_historial.php": out = history(q.get("uid")); break;
                case "stand-in/set":
                    f[Integer.parseInt(q.get("field"))] = q.get("value");
                    changed();
                    out = "ok"; break;
                case "stand-in/chat": gameChat.add(q.get("msg")); out = "ok"; break;
                case "stand-in/notify":
                    if ("2".equals(q.get("type"))) page = q.get("url");
                    else messages.add(q.get("from") + "|" + names.getOrDefault(session, "you") + "|" + q.get("msg")
                            + "|" + new SimpleDateFormat("HH:mm").format(new Date()));
                    out = "ok"; break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    return;
            }
            send(ex, (path.endsWith("help.php") || path.endsWith("historial.php") ? "text/html" : "text/plain") + "; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private String play(String name, String base, HttpExchange ex) {
        String uid = uids.computeIfAbsent(name, n -> "u" + (uids.size() + 1));
        names.put(uid, name);
        session = uid;
        List<Integer> deck = new ArrayList<>();
        for (int c = 1; c <= 52; c++) deck.add(c);
        Collections.shuffle(deck);
        for (int i = 0; i < 13; i++) dealt[i] = deck.get(i);
        f = new String[34];
        Arrays.fill(f, "0");
        f[0] = "ok"; f[1] = "game"; f[2] = "1";
        f[5] = name; f[6] = "Android";
        f[7] = base + "img_profiles/" + uid + ".jpg"; f[8] = base + "img_profiles/android.jpg";
        f[11] = "0_".repeat(13);
        f[14] = "1"; f[15] = "1"; f[17] = "-1"; f[18] = "-1"; f[21] = "1";
        f[27] = String.join("_", Collections.nCopies(13, "0"));
        f[33] = "endok";
        changed();
        games.add(new String[] { uid, "Android", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) });
        ex.getResponseHeaders().add("Set-Cookie", "session=" + uid + "; Path=/");
        System.out.println("play: " + name + " (" + uid + ")");
        return "ok|ok|" + uid + "|en|android|Android|" + f[8];
    }

    private String action(Map<String, String> q) {
        System.out.println("action: " + q);
        String[] hand = f[11].split("_");
        String[] playable = f[27].split("_");
        switch (q.get("action")) {
            case "1":
                int bid = Integer.parseInt(q.get("bid"));
                f[17] = String.valueOf(bid);
                StringBuilder cards = new StringBuilder();
                for (int i = 0; i < 13; i++) {
                    cards.append(dealt[i]).append('_');
                    if (bid != 14) playable[i] = "1";
                }
                f[11] = cards.toString();
                break;
            case "2":
                int slot = Integer.parseInt(q.get("card")) - 1;
                if (Integer.parseInt(hand[slot]) <= 0 || !playable[slot].equals("1")) return "ok|error";
                f[12] = hand[slot];
                hand[slot] = "-1";
                playable[slot] = "0";
                f[11] = String.join("_", hand) + "_";
                break;
            case "3":
                f[21] = "1";
                break;
            default:
                return "ok|error";
        }
        f[27] = String.join("_", playable);
        changed();
        return reply();
    }

    private String notification() {
        if (!messages.isEmpty()) {
            String out = "ok|1|" + messages.size() + "|" + String.join("|", messages);
            messages.clear();
            return out;
        }
        if (page != null) {
            String out = "ok|2|" + page;
            page = null;
            return out;
        }
        return "ok|none";
    }

    private String history(String uid) {
        StringBuilder out = new StringBuilder("<html><body><h3>" + html(names.getOrDefault(uid, uid)) + "</h3><ul>");
        for (String[] g : games) {
            if (g[0].equals(uid) || "android".equals(uid)) {
                out.append("<li>").append(g[2]).append(": ").append(html(names.get(g[0]))).append(" - ").append(g[1]).append("</li>");
            }
        }
        return out.append("</ul></body></html>").toString();
    }

    private void changed() {
        f[32] = String.valueOf(++changes);
    }

    private String reply() {
        return String.join("|", f);
    }

    private static byte[] picture(String path) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() | 0x404040));
        g.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
