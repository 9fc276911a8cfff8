/*
 * Plays short sounds, holding one MMAPI Player for each numbered slot. Each Player is built from
 * the whole .wav file read into memory. Any failure while loading or starting leaves the slot
 * null, and every other method skips null slots. A sound plays only while both this object's flag
 * and MainCanvas.soundEnabled are on.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The sound player: one MMAPI Player a slot, loaded from the sound <resId>.wav
public final class SpriteLoader {

    private final Player[] players;
    private boolean enabled = true;

    public SpriteLoader(MainCanvas owner, int slots) {
        this.players = new Player[slots];
    }

    // loops: times the sound plays; prefetch: 1 readies it now rather than on its first play
    public final void load(int slot, int resId, int loops, int prefetch) {
        Player player = null;
        try {
            // A missing file throws a RuntimeException here, which the catch below turns into an
            // empty slot.
            player = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readFile(resId + ".wav")), "audio/x-wav");
            player.realize();
            // In MMAPI, -1 loops forever and 0 is rejected with an exception, which also empties
            // the slot.
            player.setLoopCount(loops);
            if (prefetch == 1) {
                player.prefetch();
            }
            this.players[slot] = player;
        } catch (Exception ex) {
            // a device without sound plays nothing
            if (player != null) {
                player.close();
            }
            this.players[slot] = null;
        }
    }

    public final boolean isLoaded(int slot) {
        return this.players[slot] != null;
    }

    public final void play(int slot) {
        if (this.enabled && MainCanvas.soundEnabled && this.players[slot] != null) {
            try {
                this.players[slot].start();
            } catch (Exception ex) {
                // A start that fails drops the player, so later plays of that slot do nothing.
                this.players[slot] = null;
            }
        }
    }

    public final boolean isPlaying() {
        for (int i = 0; i < this.players.length; i++) {
            // True as soon as any slot is in the STARTED state.
            if (this.players[i] != null && this.players[i].getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    public final void stop() {
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i] != null && this.players[i].getState() == Player.STARTED) {
                try {
                    this.players[i].stop();
                    // Rewinds the player so its next start plays from the beginning.
                    this.players[i].setMediaTime(0);
                } catch (Exception ex) {
                    this.players[i] = null;
                }
            }
        }
    }

    public final void setEnabled(boolean enabled) {
        // Only gates later plays; sounds already running keep going.
        this.enabled = enabled;
    }
}
