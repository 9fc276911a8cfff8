/*
 * A final subclass of java.util.Random that adds nothing, so it behaves as a plain Random.
 */
package unnamed;

import java.util.Random;

public final class RandomSource extends Random {
}
