/*
 * Callback that reports how much of a total amount has been done so far.
 */
package unnamed;

public interface ProgressListener
{
	void onProgress(long amountDone, long total);
}
