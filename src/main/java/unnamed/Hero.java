/*
 * A hero's animation state and frame, its bounds plus a saved copy, three bullet slots filled in
 * the constructor, hp and sprite.
 */
package unnamed;

public final class Hero {

    public int animState;
    public int frameIndex;
    public Layout bounds = new Layout();
    public Layout savedBounds = new Layout();
    public BulletSlot[] bullets = new BulletSlot[3];
    public ViewState hp = new ViewState();
    public TileMap sprite;

    public Hero() {
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i] = new BulletSlot();
        }
    }
}
