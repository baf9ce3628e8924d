/*
 * Copies the items of a source collection that pass a predicate into a target collection,
 * optionally stopping once the target reaches a size limit. filterCollection is the same call with
 * no limit.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.weltaza.astro.util.AstroUtils;

import java.util.Collection;

/**
 * Helpers that copy the items of a source collection that pass a predicate into a target collection.
 */

public class CollectionFilters {

   public static <T> Collection<T> filterCollection(Predicate<T> predicate, Collection<T> source, Collection<T> target){
      return filterCollectionLimit(predicate, source, target, -1);
   }

   public static <T> Collection<T> filterCollectionLimit(Predicate<T> predicate, Collection<T> source, Collection<T> target, int limit){
      // With no target, a new empty collection like the source is made; checkNotNull throws when
      // the source is null as well.
      if(target==null){
         target= AstroUtils.newEmptyCollectionLike(Preconditions.checkNotNull(source));
      }
      // Zero or a negative limit means no limit.
      if(limit<=0){
         limit=Integer.MAX_VALUE;
      }
      for(T item : source){
         if(predicate.check(item)){
            target.add(item);
            // The limit counts items already in the target. Example: a target holding 2 items with
            // a limit of 3 stops after the first match is added.
            if(target.size()>=limit){
               break;
            }
         }
      }
      return target;
   }


   public interface Predicate<T>{

      boolean check(T value);

   }
}
