/*
 * Holds an array of Cell entries together with a left, top and size.
 */
package unnamed;

 public final class ItemGroup {
	 public Cell[] entries;
	 
	 public int left;
	 public int top;
	 public int size;
}
