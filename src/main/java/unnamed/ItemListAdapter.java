package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the full item list plus a selection map keyed by getKey(). Selection keeps insertion
 * order, and selecting another item with the same key replaces the stored item.
 */
public abstract class ItemListAdapter<U, T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
		implements SelectionController<U, T> {

	private List<T> items = new ArrayList<T>();

	private Map<U, T> selectedItems = new LinkedHashMap<U, T>();

	private ItemEventListener selectionListener;

	/**
	 * add() alone does not refresh the view, so selectItem adds the notify.
	 */
	public void selectItem(T item) {
		add(item);
		notifyDataSetChanged();
	}

	public void selectItems(Collection<T> items) {
		for (Iterator<T> itemIterator = items.iterator(); itemIterator.hasNext(); ) {
			T item = itemIterator.next();
			U key = getKey(item);
			selectedItems.put(key, item);
		}
		notifyDataSetChanged();
	}

	/**
	 * Keys that match no current item are ignored, and only the first item with a matching key is
	 * selected.
	 */
	public void selectByKeys(Collection<U> keys) {
		for (Iterator<U> keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
			U key = keyIterator.next();
			for (Iterator<T> itemIterator = items.iterator(); itemIterator.hasNext(); ) {
				T item = itemIterator.next();
				if (getKey(item).equals(key)) {
					selectedItems.put(key, item);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override public void selectAll() {
		// Selects from a copy of the items.
		selectItems(getAllItems());
	}

	public void deselectItem(T item) {
		remove(item);
		notifyDataSetChanged();
	}

	/**
	 * add and remove change only the selection and send no notification, so the caller must
	 * refresh.
	 */
	public void add(T item) {
		selectedItems.put(getKey(item), item);
	}

	public void remove(T item) {
		selectedItems.remove(getKey(item));
	}

	@Override public void clearSelection() {
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public boolean toggleSelection(T item) {
		if (selectedItems.containsKey(getKey(item))) {
			deselectItem(item);
			return false;
		} else {
			selectItem(item);
			return true;
		}
	}

	/**
	 * Returns live views of the map, which change as the selection changes.
	 */
	@Override public Collection<T> getSelectedItems() {
		return selectedItems.values();
	}

	@Override public Set<U> getSelectedKeys() {
		return selectedItems.keySet();
	}

	public boolean isSelected(T item) {
		return selectedItems.containsKey(getKey(item));
	}

	@Override public boolean areAllSelected() {
		// True only when the number selected equals the item count, for example 3 of 3. With 0
		// items and 0 selected it is also true.
		return selectedItems.size() == getItemCount();
	}

	public void addAll(Collection<T> collection) {
		items.addAll(collection);
		notifyDataSetChanged();
	}

	@Override public T getItem(int i) {
		// Out-of-range positions return null.
		if (i >= 0 && i < items.size()) {
			return items.get(i);
		}
		return null;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void sort(Comparator<? super T> comparator) {
		// Does not notify, so the caller must refresh after sorting.
		Collections.sort(items, comparator);
	}

	public Collection<T> getAllItems() {
		return new ArrayList<>(items);
	}

	@Override public int getItemCount() {
		return items.size();
	}

	/**
	 * Sets the listener for item click and long click events.
	 *
	 * @param listener called when a click or a long click event occurs on an item.
	 */
	public void setSelectionListener(ItemEventListener listener) {
		selectionListener = listener;
	}

	public ItemEventListener getSelectionListener() {
		return selectionListener;
	}

	/**
	 * Toggles selection on an item if any items are already selected.
	 *
	 * @param selectionPosition position of the item within the adapter to be toggled.
	 * @return <code>true</code> when the selection was toggled, <code>false</code> when no items were selected.
	 * @see ItemEventListener
	 */
	public boolean toggleItemAt(int selectionPosition) {
		// When nothing is selected, a tap does not start a selection.
		if (selectedItems.size() > 0) {
			toggleSelection(getItem(selectionPosition));
			if (selectionListener != null) {
				selectionListener.onSelectionChanged2();
			}
			return true;
		}
		return false;
	}

	/**
	 * Selects an item.
	 *
	 * @param selectionPosition position of the item within the adapter to be selected.
	 * @return always true to indicate that a selection event has occurred.
	 * @see ItemEventListener
	 */
	public boolean selectItemAt(int selectionPosition) {
		selectItem(getItem(selectionPosition));
		return true;
	}

}
