/*
 * Declares a command type that inherits JobCommand.BaseCommand unchanged and adds nothing.
 */
package unnamed;

import com.weltaza.astro.jobs.JobCommand;

public class DefaultJobOptions extends JobCommand.BaseCommand {
}
