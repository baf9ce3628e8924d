/*
 * Receives a dialog's tag and the clicked button; DialogSpec.setResultListener registers one.
 */
package unnamed;

public interface ResultListener {
    void onResult(String tag, DialogButtons.ButtonType clickedButton);
}
