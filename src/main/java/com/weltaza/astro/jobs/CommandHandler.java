package com.weltaza.astro.jobs;

/**
 * Handles the reception of a {@link JobCommand}.
 *
 */
public interface CommandHandler<T extends JobCommand> {

    /**
     * Handles the specified command.
     *
     * @param command is the command to be handled.
     */
    public void handleCommand(T command);
}
