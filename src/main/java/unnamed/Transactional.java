package unnamed;

/**
 * Transactional interface provides basic transactional functions.
 *
 */
public interface Transactional {
    /**
     * Gets database.
     * @return PersistentStoreHelper
     */
    PersistentStoreHelper getDatabase();
    /**
     * Begins transaction.
     */
    void beginTransaction();

    /**
     * Marks the transaction as successful.
     */
    void setTransactionSuccessful();

    /**
     * Marks the end of transaction.
     */
    void endTransaction();
}
