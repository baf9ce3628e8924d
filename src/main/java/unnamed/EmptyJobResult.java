/*
 * Declares a command type that inherits JobCommand.BaseCommand unchanged and adds no members.
 */
package unnamed;

import com.weltaza.astro.jobs.JobCommand;

public class EmptyJobResult extends JobCommand.BaseCommand {
}
