/*
 * Value identifier wrapping a long, random by default. Equality compares only the long, and the
 * hash is a seeded Murmur3 hash of it, so equal ids always hash alike.
 */
package unnamed;

import com.google.android.gms.common.internal.Objects;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.weltaza.astro.util.RandomUtils;

/**
 * An identifier backed by a long value, random by default.
 */
public class UniqueId extends AbstractDescribable
{
  private static final HashFunction hasher = Hashing.murmur3_32( 55950987 );

  public final long id;

  public UniqueId()
  {
    this( RandomUtils.random.nextLong() );
  }

  public UniqueId( long id )
  {
    this.id = id;
  }

  public UniqueId(String idString)
  {
    // Parses decimal text such as toIdString returns; non-numeric text throws
    // NumberFormatException.
    this( Long.valueOf(idString) );
  }

  @Override
  protected void addFields( Objects.ToStringHelper helper )
  {
    helper.add( "id", id );
  }

  @Override
  public final boolean equals(Object obj)
  {
    if ( obj == this )
    {
      return true;
    }
    // instanceof also admits subclasses, and the final equals and hashCode keep the same rule for
    // them.
    if ( !( obj instanceof UniqueId ) )
    {
      return false;
    }
    UniqueId other = (UniqueId) obj;
    if ( id != other.id )
    {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode()
  {
    // Hashes all 64 bits of the id down to a 32-bit int.
    return hasher.hashLong( id ).asInt();
  }

  public String toIdString()
  {
    return Long.toString( id );
  }

}
