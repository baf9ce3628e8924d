/*
 * Grows object and int arrays so callers can keep writing at the next index. The caller must store
 * back the returned array. Capacity follows grow.
 */
package unnamed;

import java.lang.reflect.Array;

final class ArrayUtils {
	/**
	 * The index must not exceed array.length, because only the first index elements are copied.
	 * Example: length 8 and index 8 give a new array of length 16.
	 */
	public static <T> T[] append(T[] array, int index, T element) {
		if (index + 1 > array.length) {
			@SuppressWarnings("unchecked")
			T[] newArray = (T[]) Array.newInstance(array.getClass()
					.getComponentType(), grow(index));
			System.arraycopy(array, 0, newArray, 0, index);
			array = newArray;
		}

		array[index] = element;
		return array;
	}

	public static int[] appendInt(int[] array, int index, int element) {
		if (index + 1 > array.length) {
			int[] newArray = new int[grow(index)];
			System.arraycopy(array, 0, newArray, 0, index);
			array = newArray;
		}

		array[index] = element;
		return array;
	}

	private ArrayUtils() {
	}

	/**
	 * Sizes up to 4 give 8, and larger sizes double, so 10 gives 20.
	 */
	public static int grow(int currentSize) {
		if (currentSize <= 4) {
			return 8;
		}
		return currentSize * 2;
	}

}
