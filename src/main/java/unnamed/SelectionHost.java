/*
 * A single setter that the front fragment calls on its host.
 */
package unnamed;

/**
 * Implemented by the activity that hosts selection fragments; a fragment in front says whether
 * its selection should be kept when the host changes.
 */
public interface SelectionHost {

  void setRetainingSelection(boolean retaining);
}
