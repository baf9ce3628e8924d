/*
 * Combines a RecyclerView adapter with a java.util.List over its items, plus a set of selected
 * positions. Each mutating List method declared here calls notifyDataSetChanged, so callers can
 * edit the adapter like a list and the whole view refreshes; read-only methods simply delegate.
 * Selection is kept by position, apart from the items, and none of the list mutations adjust it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public abstract class SelectableListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements List<T>
{
    private final List<T> items = new ArrayList<>();
    /**
     * These are positions, not items, so after inserts or removals a stored position may point at
     * a different item or past the end.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();

    public void toggleSelection(int position)
    {
        // an already selected position gets deselected
        if(!selectedPositions.add(position))
        {
            selectedPositions.remove(position);
        }
    }

    public void clearSelection()
    {
        selectedPositions.clear();
    }

    /**
     * Builds a new list in HashSet iteration order, which need not match position order. A stored
     * position past the current end makes items.get throw IndexOutOfBoundsException.
     */
    public List<T> getSelectedItems()
    {
        ArrayList<T> selectedItems = new ArrayList<>(selectedPositions.size());

        for (Integer selectedPosition : selectedPositions)
        {
            selectedItems.add(items.get(selectedPosition));
        }

        return selectedItems;
    }

    /**
     * Same as get; the subclasses cast its result to their row type.
     */
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public boolean add(T object)
    {
        boolean add = items.add(object);
        notifyDataSetChanged();
        return add;
    }

    @Override
    public void add(int index, T object)
    {
        items.add(index, object);
        notifyDataSetChanged();
    }

    @Override
    public boolean addAll(Collection<? extends T> collection)
    {
        boolean add = items.addAll(collection);
        notifyDataSetChanged();

        return add;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection)
    {
        boolean add = items.addAll(index, collection);
        notifyDataSetChanged();

        return add;
    }

    @Override
    public void clear()
    {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean contains(Object object)
    {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        return items.containsAll(collection);
    }

    @Override
    public T get(int index)
    {

        return items.get(index);
    }

    @Override
    public int indexOf(Object object)
    {
        return items.indexOf(object);
    }

    @Override
    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    /**
     * The iterators come straight from the backing list, so removals or sets made through them
     * skip notifyDataSetChanged.
     */
    @Override
    public Iterator<T> iterator()
    {
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object object)
    {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator()
    {
        return items.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index)
    {
        return items.listIterator(index);
    }

    @Override
    public T remove(int index)
    {
        T t = items.remove(index);
        notifyDataSetChanged();

        return t;
    }

    @Override
    public boolean remove(Object object)
    {
        boolean remove = items.remove(object);
        // Notifies even when the object was not found.
        notifyDataSetChanged();

        return remove;
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        boolean b = items.removeAll(collection);
        notifyDataSetChanged();

        return b;
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        boolean b = items.retainAll(collection);
        notifyDataSetChanged();

        return b;
    }

    @Override
    public T set(int index, T object)
    {
        T set = items.set(index, object);
        notifyDataSetChanged();

        return set;
    }

    @Override
    public int size()
    {
        return getItemCount();
    }

    @Override
    public List<T> subList(int start, int end)
    {
        // Views of a range are not supported, so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray()
    {
        return items.toArray();
    }

    @Override
    public <A> A[] toArray(A[] array)
    {
        return items.toArray(array);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

}
