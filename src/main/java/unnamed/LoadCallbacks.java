/*
 * Callback pair announcing when some work begins and when it finishes.
 */
package unnamed;

public interface LoadCallbacks {
	
	void onBegin();
	void onFinish();
}
