package com.weltaza.astro.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CollectionUtils {

  /**
   * Determines if the longs[] is null or the length of the array is 0.
   */
  public static final boolean isEmptyArray(long[] longs) {
    if (longs == null || longs.length == 0) {
      return true;
    }
    return false;
  }

  /**
   * Determines if the {@code list} is null or the length of the collection is 0.
   */
  public static final boolean isEmpty(List<?> list) {
    if (list == null || list.size() == 0) {
      return true;
    }
    return false;
  }

  public static final ArrayList<String> listOf(String... strs) {
    ArrayList<String> returnList = new ArrayList<String>();
    // A null varargs array throws here; null elements are added as they are.
    for (String str : strs) {
      returnList.add(str);
    }
    return returnList;
  }

  /**
   * Returns the provided list if it is not null, otherwise - a new, empty, list
   * 
   * @param list
   * @return the list or a new, empty list if the provided list is null
   */
  public static final <T> ArrayList<T> nonNullList(ArrayList<T> list) {
    return (list == null) ? new ArrayList<T>() : list;
  }

  /**
   * Returns a new list, leaving the input unchanged; a null collection throws when iterated.
   */
  public static <T> ArrayList<T> filter(final Collection<T> collection, Predicate<T> predicate) {
    ArrayList<T> result = new ArrayList<T>();
    for (T element : collection) {
      if (predicate.apply(element)) {
        result.add(element);
      }
    }
    return result;
  }

  public static interface Predicate<T> {
    
    boolean apply(T input);
    
  }
  
  /**
   * Set subtraction on two lists. Elements are compared with {@code comparator}.
   * 
   * @param <T>
   *          The element type of the lists
   * @param minuend
   *          source list
   * @param subtrahend
   *          elements to remove
   * @param comparator
   *          used to compare elements
   * @return a new, empty list if {@code minuend} is null, {@code minuend} itself if there is
   *         nothing to remove, otherwise a new list of the elements of {@code minuend} that are
   *         not in {@code subtrahend}
   */
  public static <T> List<T> subtract(List<T> minuend, List<T> subtrahend, Comparator<T> comparator) {
    List<T> difference;
    if (minuend == null) {
      difference = new ArrayList<T>();
    } else if (subtrahend == null || subtrahend.isEmpty()) {
      // The caller's own list is returned here, so changes to the result also change minuend.
      difference = minuend;
    } else {
      difference = new ArrayList<T>();
      // Membership uses the comparator, not equals; elements that compare as 0 count as equal, and
      // repeats in subtrahend collapse.
      Set<T> uniqueSheets = new TreeSet<T>(comparator);
      uniqueSheets.addAll(subtrahend);
      // Order and duplicates of minuend are kept; for [a, b, a] minus [a] the result is [b].
      for (T element : minuend) {
        if (!uniqueSheets.contains(element)) {
          difference.add(element);
        }
      }
    }
    return difference;
  }

}
