/*
 * One of a Hero's three bullet slots: an active flag and a box.
 */
package unnamed;

public final class BulletSlot {

    public boolean active;
    public Layout box = new Layout();
}
