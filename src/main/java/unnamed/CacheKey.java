/*
 * Value key pairing a tag, which may be null, with an exact flag. Both equals and hashCode use
 * both fields, so equal tags with different flags are distinct keys.
 */
package unnamed;

class CacheKey {
	public final String tag;
	public final boolean exact;

	CacheKey(String tag, boolean exact) {
		this.tag = tag;
		this.exact = exact;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CacheKey other = (CacheKey)o;

		if (exact != other.exact) return false;
		if (tag != null ? !tag.equals(other.tag) : other.tag != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = tag != null ? tag.hashCode() : 0;
		// For tag "a" (hash 97) with exact true this gives 31*97+1 = 3008.
		result = 31 * result + (exact ? 1 : 0);
		return result;
	}
}
