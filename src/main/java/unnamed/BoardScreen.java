/*
 * A BaseScreen that adds nothing: it paints white and ignores keys.
 */
package unnamed;

public final class BoardScreen extends BaseScreen {
}
