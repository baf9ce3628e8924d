package unnamed;

/**
 * Interface that provides the title of a given object.
 */
public interface TitleProvider {
    /**
     * You should return the title that will be used to represent this component
     * @return title of the object
     */
    String getTitle();
}
