/*
 * Declares a final screen type that adds nothing to BaseScreen and inherits all of its behaviour.
 */
package unnamed;

public final class PlayScreen extends BaseScreen {
}
