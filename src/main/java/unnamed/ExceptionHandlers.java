/*
 * Dispatches a task's exception to the handler registered for its class in a shared static map.
 * When no handler is registered, it falls back to one that shows an unknown-error dialog tied to
 * the task.
 */
package unnamed;

import com.google.common.base.Optional;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.futures.AstroFuture;

import java.util.HashMap;
import java.util.Map;

public class ExceptionHandlers {

    public final static class DefaultErrorHandler implements ErrorHandler {

        @Override
        public void handle(Exception ex, AstroFuture<?> fullTask) {
            Optional<BaseAppCompatActivity> activity = ASTRO.getInstance().getCurrentActivity();

            // With no current activity the exception is dropped and no dialog is shown.
            if (activity.isPresent()) {
                UnknownExceptionDialog dialog = UnknownExceptionDialog.createWithFuture(fullTask);
                dialog.show(activity.get().getSupportFragmentManager(), "UnknownException");
            }
        }

    }

    /**
     * Public and mutable: callers register handlers by putting entries here before exceptions
     * arrive.
     */
    public final static Map<Class<? extends Exception>, ErrorHandler> handlers = new HashMap<Class<? extends Exception>, ErrorHandler>();
    final static ErrorHandler defaultHandler = new DefaultErrorHandler();

    public static void handle(Exception ex, AstroFuture<?> fullTask) {
        // The lookup uses the exact runtime class, so a handler registered for a superclass is not
        // found for its subclasses.
        ErrorHandler errorHandler = handlers.get(ex.getClass());
        if (errorHandler != null) {
            errorHandler.handle(ex, fullTask);
        } else {
            defaultHandler.handle(ex, fullTask);
        }
    }

}
