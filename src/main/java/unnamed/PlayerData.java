package unnamed;

// An enemy: its body, its three bullets and the lane (a bullet slot) it holds
public final class PlayerData {

    public Shot inner = new Shot();
    /**
     * Always three slots, each filled by the constructor, so none is null.
     */
    public BulletSlot[] slots = new BulletSlot[3];
    public int level;

    public PlayerData() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new BulletSlot();
        }
    }
}
