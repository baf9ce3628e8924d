/*
 * Callbacks for taps, long taps and selection changes on list items.
 */
package unnamed;

import android.view.View;

public interface ItemEventListener
{
    void onItemClick(View itemView, int position);
    boolean onItemLongClick(View itemView, int position);
    void onSelectionChanged2();
}
