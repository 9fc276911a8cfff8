package unnamed;

// A moving body: an enemy or a pickup
public final class Shot {

    /**
     * Plain field holder: all values start at zero or false, bounds at a new Layout.
     */
    public boolean active;
    public Layout bounds = new Layout();
    public int frame;
    public int health;
    public int kind;
    public int slot;
    public int speed;
    public int state;
}
