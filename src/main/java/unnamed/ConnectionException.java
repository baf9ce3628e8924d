/*
 * Connection-failure exceptions whose message is the localized network-path-not-found text; the
 * detail is null or the wrapped exception's message.
 */
package unnamed;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;

public class ConnectionException
   extends BaseSmbException {

   public ConnectionException() {
      super(ASTRO.getInstance().getString(R.string.network_path_not_found), null);
   }

   public ConnectionException(Exception ex) {
      super(ASTRO.getInstance().getString(R.string.network_path_not_found), ex.getMessage());
   }

}
