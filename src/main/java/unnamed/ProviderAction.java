/*
 * An action a module offers, carrying title and icon resource ids, a priority and a login flag,
 * with run supplying its behaviour against the current activity.
 */
package unnamed;

public abstract class ProviderAction {

    public final int priority;
    public final boolean needsLogin;
    public final int title;
    public final int iconId;

    public ProviderAction(int title, int iconId, int priority, boolean needsLogin) {
        this.priority = priority;
        this.title = title;
        this.iconId = iconId;
        this.needsLogin = needsLogin;
    }

    public abstract void run(AstroActivity context);

}
