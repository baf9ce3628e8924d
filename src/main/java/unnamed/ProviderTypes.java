/*
 * Holds the supported provider versions, listed in the order 4, 3, 2.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

class ProviderTypes implements Serializable {

    public static final List<Integer> supportedVersions = Arrays.asList(4, 3, 2);

}
