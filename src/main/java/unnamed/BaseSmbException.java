/*
 * Exception base that keeps a display message and a separate detail string.
 */
package unnamed;

abstract class BaseSmbException
	extends ParcelableException {
	private String message = null;

	BaseSmbException(String message, String details){
		super(message);
		this.message = details;
	}

	public String getDetail() {
		return message;
	}
}
