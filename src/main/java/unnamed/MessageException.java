package unnamed;

import android.os.Parcelable;

public class MessageException extends ParcelableException {

	public MessageException() {
		super();
	}

	public MessageException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MessageException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * There is no readException override, so reading relies entirely on the base creator.
	 */
	public static final Parcelable.Creator<MessageException> CREATOR = new ParcelableExceptionCreator<MessageException>(MessageException.class);
}
