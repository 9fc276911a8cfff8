package unnamed;

// Keeps the hero's held directions to the keys the canvas still holds
public final class InputHandler {

    public InputHandler(GameCore core) {
        // The handler registers itself as GameCore.actions.
        GameCore.actions = this;
    }

    // each game frame: a direction whose key was released out of play (a menu, a hidden app) lets go
    public final void update() {
        // All four directions clear only when no key at all is held, so one key still down keeps
        // them all.
        if (!MainCanvas.instance.isAnyKeyHeld()) {
            reset();
        }
    }

    // at level start and on Resume
    public final void reset() {
        GameScreen.upHeld = false;
        GameScreen.downHeld = false;
        GameScreen.leftHeld = false;
        GameScreen.rightHeld = false;
    }
}
