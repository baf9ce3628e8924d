/*
 * Button kinds for dialogs, plus the callbacks that receive the controller and the clicked button.
 */
package unnamed;

public interface DialogButtons {

    enum ButtonType {
        Positive,
        Neutral,
        Negative
    }

    void setController(DialogController2 controller);

    void onDialogButton(ButtonType clickedButton);

}
