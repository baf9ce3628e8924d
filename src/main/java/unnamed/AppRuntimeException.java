/*
 * Unchecked exception with the four standard RuntimeException constructors, each passing its
 * message and cause straight to the superclass.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException
{

	public AppRuntimeException()
	{
		super();
	}

	public AppRuntimeException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public AppRuntimeException(String detailMessage)
	{
		super(detailMessage);
	}

	public AppRuntimeException(Throwable throwable)
	{
		super(throwable);
	}

}
