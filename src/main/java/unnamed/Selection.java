/*
 * Holds a dirty flag and a pending Layout created for each instance.
 */
package unnamed;

public final class Selection {
	 public boolean dirty = false;
	 public Layout pending;
	 
	 public Selection() {
		 pending = new Layout();
	 }
}
