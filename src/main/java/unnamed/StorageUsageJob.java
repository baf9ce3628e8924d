/*
 * Scans a storage volume breadth-first from rootUri and builds a FileNode tree in which each
 * folder records the sizes of the files directly inside it and the count of its direct entries.
 * Total and used bytes are read from StatFs. Snapshots of the tree, which is still being filled,
 * are posted at most every 500 ms, and the final ActionSpec carries true as its last argument.
 */
package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobEvent;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class StorageUsageJob extends BaseJob {

	static final JobType jobType = new JobType(StorageUsageJob.class);

	Uri rootUri;
	long totalBytes;
	long usedBytes;

	boolean refresh;

	long lastProgressTime = 0;

	FileNode rootNode = null;

	@Override
	protected JobResult computeResult() throws ParcelableException {
		return computeUsage();
	}

	public static JobArgs createLoader(Uri uri, boolean forceRefresh) {
		return new UriJob(uri, forceRefresh);
	}

	@Override
	public void setArgs(JobArgs args) {
		UriJob usageArgs = (UriJob) args;

		this.rootUri = usageArgs.getUri();
		this.refresh = usageArgs.isReadOnly();
	}

	protected ActionSpec computeUsage() throws ParcelableException {

		LinkedList<FileNode> queue = new LinkedList<FileNode>();

		if (rootUri == null) {
			// use default storage
			File defaultDir = Environment.getExternalStorageDirectory();
			Uri.Builder builder = Uri.EMPTY.buildUpon();
			builder.scheme("file").authority("").path(defaultDir.getAbsolutePath());
			rootUri = builder.build();
		}

		// create base node
		if (rootNode == null) {
			// Runs only on the first pass; when rootNode already exists the queue stays empty and
			// only the byte counts below are refreshed.
			FileSource fs = fileSystem.getFile(rootUri);
			FileInfo fileInfo = fs.getInfo();

			rootNode = new FileNode(fileInfo);
			queue.add(rootNode);
		}

		// is storage available
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			StatFs statFs = new StatFs(rootUri.getPath());
			statFs.restat(rootUri.getPath());

			// Multiplying as long avoids int overflow: 8,000,000 blocks of 4096 bytes is
			// 32,768,000,000.
			totalBytes = (long) statFs.getBlockCount()
					* (long) statFs.getBlockSize();
			usedBytes = ((long) statFs.getBlockCount() - statFs
					.getAvailableBlocks())
					* (long)statFs.getBlockSize();
		}

		while (queue.size() > 0) {
			FileNode currNode = queue.remove();

			FileSource fb = fileSystem.getFile(currNode.getFileInfo()
					.uri());

			List<FileInfo> entries = fb.listFiles();

			long nFiles = currNode.getFileCount();

			for (FileInfo finfo : entries) {

				FileNode fNode = new FileNode(finfo);

				fNode.setParent(currNode);
				currNode.addChild(fNode);
				// For a folder holding 10- and 20-byte files and one subfolder this yields size 30
				// and file count 3, and the subfolder is queued to be scanned later.
				long fileSize = currNode.getSize();

				if (finfo.isFile) {
					currNode.setSize(fileSize + finfo.size);
					nFiles++;
					currNode.setFileCount(nFiles); // increase parent file count
				} else if (finfo.isDir) {
					nFiles++;
					currNode.setFileCount(nFiles);

					queue.addLast(fNode);
				}

				// Overwritten for each entry, so it ends as the time of the last entry listed.
				currNode.setLastModified(finfo.lastModified);
			}

			// post intermediate results at most every 500 ms
			if (SystemClock.uptimeMillis() - lastProgressTime > 500) {
				// lastProgressTime starts at zero, so the first check normally posts at once; each
				// snapshot is the same root node that the loop keeps filling.
				lastProgressTime = SystemClock.uptimeMillis();
				postMessageData(JobEvent.JOB_FINISHED,
						ActionSpec.create(rootNode, usedBytes, totalBytes, false));
			}
		}

		return ActionSpec.create(rootNode, usedBytes, totalBytes, true);
	}
}
