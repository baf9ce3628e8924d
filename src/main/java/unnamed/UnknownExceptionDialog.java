/*
 * Reports a failed operation and lets the user run it again. createWithFuture stores the
 * AstroFuture in FutureCache and puts only the returned long key in the arguments. onCreate loads
 * the future back by that key and removes the key, and Retry starts that same future.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.futures.AstroFuture;
import com.weltaza.astro.futures.FutureCache;

public class UnknownExceptionDialog extends BaseDialogFragment2 {

    /**
     * Null when there were no arguments, in which case Retry only dismisses.
     */
    private AstroFuture<?> future;

    public static UnknownExceptionDialog createWithFuture(AstroFuture<?> future) {

        // Use the FutureCache to hand back the future
        long futureKey = FutureCache.store(future);

        Bundle bundle = new Bundle();
        bundle.putLong("future.cache", futureKey);
        UnknownExceptionDialog dialog = new UnknownExceptionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return "UnknownException";
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.retry, R.string.cancel };
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.operation_failed;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            future = (AstroFuture<?>) FutureCache.load(args.getLong("future.cache"));
            // The key is removed after one load, so a later onCreate with these arguments finds no
            // key and getLong yields 0.
            args.remove("future.cache");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(R.string.unknown_exception_occurred);
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                if (future != null) {
                    // Starts the same future instance again rather than a new operation.
                    future.start();
                }
                dialog.dismiss();
                break;
            case Negative:
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }
}
