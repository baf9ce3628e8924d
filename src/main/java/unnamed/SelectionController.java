/*
 * Contract for selecting list items of type T identified by keys of type U, with bulk select,
 * clear and refresh.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

public interface SelectionController<U, T> {

    public Set<U> getSelectedKeys();

    public Collection<T> getSelectedItems();

    public boolean areAllSelected();

    public T getItem(int position);

    public void clearSelection();

    public void selectAll();

    public U getKey(T item);

    public void notifyDataSetChanged();

}
