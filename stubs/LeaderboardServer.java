// STAND-IN: the online leaderboard server of PPG, which cannot be had here. A small working replacement:
// it keeps the submitted scores in memory (lost when it stops) and answers the top list from them, in the
// plain-text protocol the game's Leaderboard speaks:
//   GET <path>?action=submit&mode=M&score=S&name=N&id=I  ->  one line: the entry's rank
//   GET <path>?action=top&mode=M                         ->  the ten best of mode M, one "score name" a line
// Start it with: java stubs/LeaderboardServer.java [port]   (port 8765 by default, on localhost only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardServer {

    static final int TOP = 10;

    record Entry(String name, String id, int score) {
    }

    // one list a game mode, best first
    static final Map<String, List<Entry>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LeaderboardServer::handle);
        server.start();
        System.out.println("leaderboard stand-in listening on http://localhost:" + port + "/leaderboard");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String reply;
        int status = 200;
        try {
            reply = answer(query);
        } catch (RuntimeException ex) {
            status = 400;
            reply = "bad request: " + ex.getMessage();
        }
        byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized String answer(Map<String, String> query) {
        String mode = required(query, "mode");
        List<Entry> table = tables.computeIfAbsent(mode, m -> new ArrayList<>());
        switch (String.valueOf(query.get("action"))) {
            case "submit": {
                Entry entry = new Entry(required(query, "name"), required(query, "id"), Integer.parseInt(required(query, "score")));
                int rank = 0;
                while (rank < table.size() && table.get(rank).score() >= entry.score()) {
                    rank++;
                }
                table.add(rank, entry);
                return "Score saved: rank " + (rank + 1) + " of " + table.size();
            }
            case "top": {
                StringBuilder out = new StringBuilder();
                for (int i = 0; i < Math.min(TOP, table.size()); i++) {
                    out.append(table.get(i).score()).append(' ').append(table.get(i).name()).append('\n');
                }
                return out.toString().trim();
            }
            default:
                throw new IllegalArgumentException("unknown action");
        }
    }

    static String required(Map<String, String> query, String key) {
        String value = query.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
