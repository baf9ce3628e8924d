package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache that also keeps a HashMap from each key to its node, for constant-time lookup and
 * contains().
 */
public class EntryMap<K, V> extends BaseCache<K, V>
{
    private HashMap<K, CacheNode<K, V>> entries;

    public EntryMap()
    {
        super();
        entries = new HashMap<>();
    }

    @Override
    protected CacheNode<K, V> getEntry(K key)
    {
        return this.entries.get(key);
    }

    @Override
    public V putIfAbsent(K key, V value)
    {
        // When the key exists, the stored value is kept and returned. The new value is not
        // written.
        CacheNode<K, V> existingEntry = getEntry(key);
        if (existingEntry != null)
        {
            return existingEntry.mValue;
        }
        entries.put(key, addEntry(key, value));
        return null;
    }

    @Override
    public V remove(K key)
    {
        // The entry is removed from the base cache and from the index map, so the two stay
        // consistent.
        V tempValue = super.remove(key);

        entries.remove(key);

        return tempValue;
    }

    public boolean contains(K key)
    {
        return this.entries.containsKey(key);
    }

    /**
     * Returns the entry linked from the node stored for the key.
     * @param key Key to look up
     * @return The linked entry, or null if the key is not present
     */
    public Map.Entry<K, V> getEntryPair(K key)
    {
        if (this.contains(key))
        {
            return this.entries.get(key).entry;
        }
        else
        {
            return null;
        }
    }
}
