package unnamed;

// The pace of a screen: the frame loop waits frameDelay ms a frame; a screen whose clock is not running is not drawn
public final class GameClock {

    public boolean running = true;
    public boolean looping = true;
    public long frameDelay = 70L;
}
