package unnamed;

/**
 * The name under which dialogs and the shell know {@link DialogButtons}: its ButtonType and
 * members are the same.
 */
public interface DialogController extends DialogButtons {
}
