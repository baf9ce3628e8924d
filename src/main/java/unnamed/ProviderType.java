/*
 * Type tag naming a module provider by its class.
 */
package unnamed;

public final class ProviderType extends ClassTagged<ModuleProvider> {

    public ProviderType(Class<? extends ModuleProvider> clazz) {
        super(clazz);
    }
}
