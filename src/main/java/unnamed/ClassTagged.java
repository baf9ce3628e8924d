package unnamed;

import com.google.android.gms.common.internal.Objects;

public class ClassTagged<T> extends AbstractDescribable {

   /**
    * Included in toString under the name "id".
    */
   public final Class<? extends T> identityType;

   /**
    * @param identityType class that identifies this instance; it is added to toString as "id"
    */
   protected ClassTagged(Class<? extends T> identityType) {
      this.identityType = identityType;
   }

   @Override
   protected void addFields(Objects.ToStringHelper myLevel) {
      myLevel.add("id", identityType);
   }
}
