/*
 * Each request runs on its own thread. send stores the query and sets progress to 1. run opens the
 * URL with the query appended and raises progress to 30 and then 60 as the connection answers; its
 * finally sets progress to 100 whether the request worked or not. Callers poll progress, then read
 * message, failed, names and scores. isOn decides from the MIDlet's properties whether the feature
 * is used at all.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.PpgMIDlet;

// The online leaderboard client: plain GETs to leaderBoardUrl with query parameters, plain-text replies.
// Submitting: action=submit&mode&score&name&id, the reply a line to show. The top list: action=top&mode,
// the reply one line an entry, "score name".
public final class Leaderboard implements Runnable {

    // 0 idle, 1..99 while a request runs, 100 done
    public volatile int progress;
    public boolean failed;
    public String message = "";
    public String[] names = new String[0];
    public int[] scores = new int[0];
    private String playerName;
    private String playerId;
    private String query;
    private boolean fetching;

    public static boolean isOn() {
        // Both conditions are needed: the enable value must be exactly "true" and the URL must be
        // non-empty.
        return PpgMIDlet.leaderBoardEnable.equals("true") && PpgMIDlet.leaderBoardUrl != null && !PpgMIDlet.leaderBoardUrl.equals("");
    }

    public final void reset() {
        this.progress = 0;
        this.failed = false;
        this.message = "";
        this.playerName = null;
        this.playerId = null;
    }

    public final void add(String name, String id) {
        this.playerName = name;
        this.playerId = id;
    }

    // Sends the score of the game just played with the entry added
    public final void commit() {
        // With no add since the last reset, commit reports at once with progress 100 and starts no
        // thread.
        if (this.playerName == null) {
            this.failed = true;
            this.message = "No leaderboard server is set";
            this.progress = 100;
            return;
        }
        send(false, "action=submit&mode=" + GameCore.gameMode + "&score=" + GameCore.score + "&name=" + encode(this.playerName) + "&id=" + encode(this.playerId));
    }

    // Fetches the top scores of the current gameMode
    public final void start() {
        // The old lists are emptied first, so readers see no old entries while the fetch runs.
        this.names = new String[0];
        this.scores = new int[0];
        send(true, "action=top&mode=" + GameCore.gameMode);
    }

    private void send(boolean fetching, String query) {
        this.fetching = fetching;
        this.query = query;
        this.failed = false;
        // progress becomes 1 before the thread starts, so a poller does not see this request as
        // done from an old 100.
        this.progress = 1;
        new Thread(this).start();
    }

    public final void run() {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            String url = PpgMIDlet.leaderBoardUrl;
            // The query is joined with '?', or with '&' when the URL already holds a '?'.
            connection = (HttpConnection) Connector.open(url + (url.indexOf('?') < 0 ? '?' : '&') + this.query);
            this.progress = 30;
            // Any status other than 200 counts as a failure, and the body is not read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            this.progress = 60;
            in = connection.openInputStream();
            StringBuffer reply = new StringBuffer();
            int c;
            // The reply is read byte by byte, with each byte taken as one char.
            while ((c = in.read()) != -1) {
                reply.append((char) c);
            }
            parse(reply.toString());
        } catch (Exception ex) {
            // A failure keeps whatever names and scores were already there; for a fetch, start has
            // already emptied them.
            this.failed = true;
            this.message = "Could not reach the leaderboard";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                // closing a connection that failed
            }
            // Set last, in finally, so a progress of 100 means the reply has been parsed or the
            // failure recorded.
            this.progress = 100;
        }
    }

    public final void parse(String reply) {
        String[] all = ResourceLoader.splitLines(reply);
        Vector lines = new Vector();
        for (int i = 0; i < all.length; i++) {
            // Blank lines are dropped and the rest are trimmed, so a trailing newline adds no
            // entry.
            if (all[i].trim().length() > 0) {
                lines.addElement(all[i].trim());
            }
        }
        if (!this.fetching) {
            // A submit reply shows its first non-blank line; an empty reply leaves message empty.
            this.message = lines.isEmpty() ? "" : (String) lines.elementAt(0);
            return;
        }
        String[] names = new String[lines.size()];
        int[] scores = new int[lines.size()];
        for (int i = 0; i < names.length; i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            // "1200 ACE" gives score 1200 and name "ACE", and a line with no space is a bare score
            // with an empty name. A non-numeric score throws NumberFormatException, which run
            // turns into a failure.
            scores[i] = Integer.parseInt(space < 0 ? line : line.substring(0, space));
            names[i] = space < 0 ? "" : line.substring(space + 1);
        }
        this.names = names;
        this.scores = scores;
    }

    public static String encode(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Letters and digits pass through unchanged; any other char becomes %XX from its low 8
            // bits, so a space gives %20.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt((c >> 4) & 15)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }
}
