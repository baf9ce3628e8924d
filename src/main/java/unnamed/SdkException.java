package unnamed;

/**
 * Checked exception carrying only a message.
 */
public class SdkException extends Exception
{
    /**
     * @param message Message describing the cause of the exception
     */
    public SdkException(String message)
    {
        super(message);
    }
}
