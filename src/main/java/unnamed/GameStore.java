/*
 * Keeps the save data in one record of the "ppg" RecordStore. The fields are the saved level and
 * score, the player id and name, then two tables of TABLE_SIZE name and score rows, always written
 * and read in that order. The constructor loads the record; if no id was read, it makes a random
 * one and saves it. Name entry runs as startNameEntry, then update each frame and typeKey for each
 * key. The left soft key stores the entry in the table of GameCore.gameMode, saves, and moves
 * screenState on. draw and drawOnline paint the entry screen and the online-submit screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// The game's record store: the story progress, a local high-score table a gameMode, the player's name and id;
// and the name entry after a game
public final class GameStore {

    public static final int TABLE_SIZE = 5;
    private static final int NAME_LENGTH = 8;
    // frames after a tap that the same key still changes the letter
    private static final int TAP_FRAMES = 15;
    /**
     * Indexed by digit: '0' cycles a space and 0, and '7' cycles p, q, r, s, 7; the digit itself
     * is always the last tap.
     */
    private static final String[] KEY_LETTERS = {
        " 0", ".,1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    /**
     * Row 0 of each mode's table holds its best score.
     */
    public String[][] names = new String[2][TABLE_SIZE];
    public int[][] scores = new int[2][TABLE_SIZE];
    public String playerName = "";
    public int playerId;
    public boolean shiftOn;
    public StringBuffer name = new StringBuffer();
    public boolean upperCase = true;
    private int entryScore;
    private int lastKey = -1;
    private int tapIndex;
    private int tapFrames;

    public GameStore() {
        // These defaults stand when the store holds no record.
        GameCore.savedLevel = 1;
        GameCore.savedScore = 0;
        clearScores();
        try {
            RecordStore store = RecordStore.openRecordStore("ppg", true);
            try {
                if (store.getNumRecords() > 0) {
                    // The data lives in record 1, the first id that addRecord gives out in a new
                    // store.
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    GameCore.savedLevel = in.readInt();
                    GameCore.savedScore = in.readInt();
                    this.playerId = in.readInt();
                    this.playerName = in.readUTF();
                    for (int mode = 0; mode < 2; mode++) {
                        for (int i = 0; i < TABLE_SIZE; i++) {
                            this.names[mode][i] = in.readUTF();
                            this.scores[mode][i] = in.readInt();
                        }
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            // no store yet, or one that cannot be read: the game starts afresh
        }
        if (this.playerId == 0) {
            // Masking the sign bit and setting the low bit gives a positive odd id, so it never
            // reads back as 0 and gets replaced.
            this.playerId = (new Random().nextInt() & 0x7fffffff) | 1;
            save();
        }
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameCore.savedLevel);
            out.writeInt(GameCore.savedScore);
            out.writeInt(this.playerId);
            out.writeUTF(this.playerName);
            for (int mode = 0; mode < 2; mode++) {
                for (int i = 0; i < TABLE_SIZE; i++) {
                    out.writeUTF(this.names[mode][i]);
                    out.writeInt(this.scores[mode][i]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("ppg", true);
            try {
                // An empty store gets the record added as id 1; after that, record 1 is
                // overwritten in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            System.out.println("cannot save: " + ex);
        }
    }

    // Story mode restarts at the level and score reached
    public final void saveProgress() {
        GameCore.savedLevel = GameCore.level;
        GameCore.savedScore = GameCore.score;
        save();
    }

    // A table holds its best TABLE_SIZE scores, highest first; an empty row scores 0
    public final boolean isHighScore(int score, int mode) {
        // Beating the last row is enough: with scores 50, 40, 30, 20, 10, a score of 10 does not
        // enter but 11 does, so an equal score never displaces an older one.
        return score > this.scores[mode][TABLE_SIZE - 1];
    }

    public final void addScore(int mode, String player, int score) {
        if (!isHighScore(score, mode)) {
            return;
        }
        // Inserts from the bottom: rows below the new score shift down one and the last row falls
        // off. With 50, 40, 30, 20, 10 and a new 35, the 30 and 20 move down and 35 lands in row
        // 2. A tie goes below the existing equal score.
        int row = TABLE_SIZE - 1;
        while (row > 0 && this.scores[mode][row - 1] < score) {
            this.names[mode][row] = this.names[mode][row - 1];
            this.scores[mode][row] = this.scores[mode][row - 1];
            row--;
        }
        this.names[mode][row] = player;
        this.scores[mode][row] = score;
    }

    public final boolean hasScores() {
        // Row 0 holds each table's best, so a score above 0 in either mode shows up there.
        return this.scores[0][0] > 0 || this.scores[1][0] > 0;
    }

    public final void clearScores() {
        for (int mode = 0; mode < 2; mode++) {
            for (int i = 0; i < TABLE_SIZE; i++) {
                this.names[mode][i] = "";
                this.scores[mode][i] = 0;
            }
        }
    }

    public final void startNameEntry(int score) {
        this.entryScore = score;
        this.name.setLength(0);
        this.upperCase = true;
        // A lastKey of -1 makes the next digit start a new letter.
        this.lastKey = -1;
    }

    // '0'..'9' (48..57) type letters by multi-tap, '#' (35) with shiftOn switches case,
    // the left soft key (27) stores the name and score
    public final void typeKey(int key) {
        if (key >= 48 && key <= 57) {
            String letters = KEY_LETTERS[key - 48];
            // The same key within TAP_FRAMES frames replaces the last letter with the next one on
            // that key, wrapping around. With upper case on, tapping '2' three times quickly shows
            // A, then B, then C.
            if (key == this.lastKey && this.tapFrames < TAP_FRAMES) {
                this.tapIndex = (this.tapIndex + 1) % letters.length();
                this.name.setLength(this.name.length() - 1);
            } else if (this.name.length() < NAME_LENGTH) {
                this.tapIndex = 0;
            } else {
                return;
            }
            char c = letters.charAt(this.tapIndex);
            this.name.append(this.upperCase ? Character.toUpperCase(c) : c);
            this.lastKey = key;
            this.tapFrames = 0;
        } else if (key == 35 && this.shiftOn) {
            this.shiftOn = false;
            this.upperCase = !this.upperCase;
            this.lastKey = -1;
        } else if (key == 27) {
            // The trimmed name is kept as playerName and stored in the table; a name of only
            // spaces becomes empty.
            this.playerName = this.name.toString().trim();
            addScore(GameCore.gameMode, this.playerName, this.entryScore);
            save();
            GameCore.screenState = Leaderboard.isOn() ? 19 : 13;
        }
    }

    // each frame of the name entry: a tap left alone long enough stands
    public final void update() {
        // tapFrames counts frames since the last letter; once it reaches TAP_FRAMES (15), the next
        // press of the same key starts a new letter.
        if (++this.tapFrames >= TAP_FRAMES) {
            this.lastKey = -1;
        }
    }

    public final void draw(Graphics g) {
        FontRenderer font = MainCanvas.instance.fontRenderer;
        font.setFont(MainCanvas.spriteSetC);
        int x = GameCore.screenWidth >> 1;
        // The three text lines sit 2 lineHeights apart, starting 3 lineHeights above the centre.
        // With 12 px lines on a 160 px screen, they land at y 44, 68 and 92.
        int y = (GameCore.screenHeight >> 1) - 3 * GameCore.lineHeight;
        font.drawString(g, "New High Score: " + this.entryScore, x, y, Graphics.HCENTER | Graphics.TOP);
        font.drawString(g, "Enter your name (" + (this.upperCase ? "ABC" : "abc") + ")", x, y + 2 * GameCore.lineHeight, Graphics.HCENTER | Graphics.TOP);
        font.drawString(g, this.name.toString() + "_", x, y + 4 * GameCore.lineHeight, Graphics.HCENTER | Graphics.TOP);
        MainCanvas.instance.gameState.drawSoftKeys(42, 7, g, false);
    }

    // The submission of the score online: its progress, then the server's answer
    public final void drawOnline(Graphics g, int state) {
        FontRenderer font = MainCanvas.instance.fontRenderer;
        font.setFont(MainCanvas.spriteSetC);
        Leaderboard board = GameCore.status;
        // Until the Leaderboard thread reaches progress 100, a wait text shows; after that, the
        // reply or the error message shows.
        String text = board.progress < 100 ? "Sending..." : board.message;
        MainCanvas.hud.layout(font, text, GameCore.screenWidth - 10);
        // With HCENTER, Hud.draw centres each line within the laid-out width, which starts at x 5
        // and is 10 px narrower than the screen.
        MainCanvas.hud.draw(g, 5, (GameCore.screenHeight - MainCanvas.hud.getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
        // The right soft key shows only in state 17.
        MainCanvas.instance.gameState.drawSoftKeys(-1, state == 17 ? 1 : -1, g, false);
    }
}
