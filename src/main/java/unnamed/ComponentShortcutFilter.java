/*
 * Selects shortcuts whose stored component names a given class, by casting each object to
 * LocationConstants and comparing the component's class name with the class's full name, so the
 * component's package is ignored.
 */
package unnamed;

public class ComponentShortcutFilter implements CollectionFilters.Predicate<Object> {

    public final Class<?> componentClass;

    @Override
    public boolean check(Object obj) {
        return matches((LocationConstants) obj);
    }

    public ComponentShortcutFilter(Class<?> clazz) {
        componentClass = clazz;
    }

    public boolean matches(LocationConstants data) {
        AppLog.verbose(this, "check component:", componentClass.getName(), "  item:", data.getComponent().getClassName());
        return componentClass.getName().equals(data.getComponent().getClassName());
    }

}
