package unnamed;

import com.google.android.gms.common.internal.Objects;

/**
 * Base class whose string form is its description.
 */
public abstract class AbstractDescribable implements Persistable {

    protected AbstractDescribable() {
    }

    @Override
    public final String toString() {
        return getDescription();
    }

    public String getDescription() {
        final Objects.ToStringHelper helper = Objects.toStringHelper(this);
        addFields(helper);
        return helper.toString();
    }

    // subclasses add their fields to the description
    protected void addFields(final Objects.ToStringHelper helper) {}

}
