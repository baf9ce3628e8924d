/*
 * Declares the one operation a job command performs, receiving the registry of file systems to
 * work on.
 */
package unnamed;

import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.jobs.JobCommand;

/**
 * A command that a job runs against its file systems, off the calling thread (see BaseJob).
 */
public interface FileSystemCommand extends JobCommand {

    void run(FileSystemRegistry fileSystem);
}
