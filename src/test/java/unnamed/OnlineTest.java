/*
 * Tests the leaderboard against a separate server process on a free localhost port. The setup
 * starts that server, waits until it accepts connections, writes a temporary JAD that enables the
 * leaderboard at its URL, and starts the app with it. Tests run in name order. a_ stores 70 on the
 * server, b_ expects that 70 below the 90 it seeds, and c_ starts on the screens b_ left. d_
 * drives a Leaderboard object directly and checks the server's answers through get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import main.PpgMIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The leaderboard jobs and rules, against the stand-in server started on a free localhost port
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    private static Process server;
    private static String url;

    @BeforeClass
    public static void startServerAndApp() throws Exception {
        int port;
        // Binding port 0 picks a free port, which is released again before the server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the server's single source file with the same JDK's java launcher, sending its
        // output to the test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LeaderboardServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        // Polls every 100 ms for up to 30 seconds; the first connection that succeeds shows the
        // server is listening.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket probe = new Socket("localhost", port)) {
                break;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the stand-in server did not start");
                }
                Thread.sleep(100);
            }
        }
        url = "http://localhost:" + port + "/leaderboard";
        File jad = File.createTempFile("ppg-online", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            // The app reads leaderBoardEnable and leaderBoardUrl from these attributes, as a_
            // checks through PpgMIDlet.leaderBoardUrl.
            out.write("MIDlet-1: PPG,,main.PpgMIDlet\nMIDlet-Name: PPG\nMIDlet-Vendor: Example Studio\nMIDlet-Version: 1.0.0\n"
                    + "leaderBoardEnable: true\nleaderBoardUrl: " + url + "\n");
        }
        Phone.start(jad.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Sends a plain HTTP GET with the query to the server and returns the whole body decoded as
     * UTF-8, bypassing the app.
     */
    private static String get(String query) throws Exception {
        try (InputStream in = new URL(url + "?" + query).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }

    @Test
    public void a_aScoreIsSubmittedAfterTheNameEntry() throws Exception {
        assertEquals(url, PpgMIDlet.leaderBoardUrl);
        // Starts a game and loses it with a score of 70. FIRE, the '2' key and LEFT_SOFT enter the
        // name "A" and reach state 19; one more LEFT_SOFT submits, which is state 20.
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.toPlay();
        Phone.loseToTheScoreScreen(70);
        Phone.press(Phone.FIRE, '2', Phone.LEFT_SOFT);
        assertEquals(19, GameCore.screenState);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(20, GameCore.screenState);
        // The answer ends in state 17 with progress 100. The server's top list reads "score name"
        // per line.
        Phone.waitFor("the answer", () -> GameCore.screenState == 17 && GameCore.status.progress == 100);
        assertFalse(GameCore.status.message, GameCore.status.failed);
        assertEquals("Score saved: rank 1 of 1", GameCore.status.message);
        assertEquals("70 A\n", get("action=top&mode=0"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> MainCanvas.instance.sequencer.currentIndex() == 1);
    }

    @Test
    public void b_onlineScoresShowsTheServersTopList() throws Exception {
        get("action=submit&mode=0&score=90&name=AL%20X&id=7");
        // From the top of the main menu, three DOWNs reach the high-score item, which opens screen
        // 8. The next item there opens online screen 6.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(8, MenuScreen.currentScreen);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(6, MenuScreen.currentScreen);
        Phone.waitFor("the top list", () -> GameCore.status.progress == 100);
        assertFalse(GameCore.status.failed);
        assertEquals("AL X", GameCore.status.names[0]);
        assertEquals(90, GameCore.status.scores[0]);
        assertEquals(70, GameCore.status.scores[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, MenuScreen.currentScreen);
    }

    @Test
    public void c_anUnreachableServerFails() {
        String reachable = PpgMIDlet.leaderBoardUrl;
        // The port is bound and then closed so that nothing listens on it; the finally block
        // restores the reachable URL.
        try (ServerSocket closed = new ServerSocket(0)) {
            PpgMIDlet.leaderBoardUrl = "http://localhost:" + closed.getLocalPort() + "/leaderboard";
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
        try {
            // The cursor left on the online item by b_ reopens screen 6. The failure still ends
            // with progress 100, failed set and no names.
            Phone.press(Phone.FIRE);
            assertEquals(6, MenuScreen.currentScreen);
            Phone.waitFor("the failure", () -> GameCore.status.progress == 100);
            assertTrue(GameCore.status.failed);
            assertEquals(0, GameCore.status.names.length);
            Phone.press(Phone.RIGHT_SOFT);
        } finally {
            PpgMIDlet.leaderBoardUrl = reachable;
        }
    }

    @Test
    public void d_theClientSendsTheEntryAndParsesTheTopList() throws Exception {
        // Uses its own Leaderboard with mode 1 and a score of 55. The name's space and '&' check
        // that the entry reaches the server intact.
        Leaderboard board = new Leaderboard();
        GameCore.gameMode = 1;
        GameCore.score = 55;
        board.add("Zo e&1", "42");
        board.commit();
        Phone.waitFor("the submission", () -> board.progress == 100);
        assertEquals("55 Zo e&1\n", get("action=top&mode=1"));
        // After reset, commit fails at once without waiting on the server.
        board.reset();
        board.commit();
        assertTrue(board.failed);
        // start fetches mode 1's top list, which holds only the entry above.
        board.start();
        Phone.waitFor("the top list", () -> board.progress == 100);
        assertEquals(1, board.names.length);
        assertEquals("Zo e&1", board.names[0]);
        assertEquals(55, board.scores[0]);
        // gameMode is static, so it is set back for later tests.
        GameCore.gameMode = 0;
    }
}
