/*
 * Sums total and free bytes over a list of storage locations and returns them as a StorageInfo. If
 * the request carries no uris, computeTotals falls back to the uris of the sorted local location
 * shortcuts. It then queries StatFs for each path and adds up block counts times block size.
 */
package unnamed;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;

import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class TotalStorageJob extends BaseJob {
	//calculate the total storage on the device, including internal, sdcards, etc
	//returns a StorageInfo object
	
	private List<Uri> uris;
	
	/**
	 * Plain holder for the two totals; computeTotals sets the private fields directly, and
	 * getAvailableBytes returns freeBytes.
	 */
	public class StorageInfo implements JobResult {
		private long totalBytes = 0;
		private long freeBytes = 0;
		
		public long getAvailableBytes() {
			return freeBytes;
		}
		
		public long getTotalBytes() {
			return totalBytes;
		}
	}

	@Override
	protected JobResult computeResult() {
		return computeTotals();
	}

	public static class TotalStorageRequest extends JobArgs {
		public static final Parcelable.Creator<TotalStorageRequest> CREATOR = new ParcelUtils.ParcelCreator<TotalStorageRequest>(TotalStorageRequest.class) {
	        @Override
	        protected TotalStorageRequest createFromParcel(Parcel in, ClassLoader loader) {
	        	TotalStorageRequest job = new TotalStorageRequest(in, loader);
				
				return job;
	        }
		};
		
		private static final JobType jobType = new JobType(TotalStorageJob.class);
		private ArrayList<Uri> uris;

		/**
		 * A null list becomes an empty one, which computeTotals later treats as a request to use
		 * the local shortcuts.
		 */
		public TotalStorageRequest(ArrayList<Uri> uris) {
			super(jobType, true);
			
			if (uris != null) {
				this.uris = uris;
			}
			else {
				this.uris = new ArrayList<Uri>();
			}
		}
		
		/**
		 * Starts with an empty list and fills it from the Parcel with readList, in the order
		 * writeToParcel wrote it.
		 */
		private TotalStorageRequest(Parcel in, ClassLoader loader) {
        	super(jobType, true);
    		this.uris = new ArrayList<Uri>();
    		readFromParcel(in, loader);
        }

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeList(uris);
		}
		
		private void readFromParcel(Parcel in, ClassLoader loader) {
			in.readList(this.uris, loader);
		}
	}

	public static TotalStorageRequest newRequest(ArrayList<Uri> uris) {
		return new TotalStorageRequest(uris);
	}

	@Override
	public void setArgs(JobArgs args) {
		try {
			uris = ((TotalStorageRequest) args).uris;
			
		} catch (ClassCastException e) {
			// A wrong argument type is only logged, leaving uris as it was.
			AppLog.error("TotalStorageJob", e.getMessage(), e);
		}
	}
	
	protected StorageInfo computeTotals() {
		if (uris.size() <= 0) {
			List<SearchShortcut> shortcuts = ShortcutManager.getSortedLocalLocations(context);
			uris = new ArrayList<Uri>(shortcuts.size());
			
			for (SearchShortcut sc : shortcuts) {
				uris.add(sc.getUri());
			}
		}
		long total = 0;
		long available = 0;
		for (Uri uri : uris) {
			// Each uri is counted only while external storage reports MEDIA_MOUNTED; otherwise it
			// adds nothing to either total.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				StatFs mFileStat = new StatFs(uri.getPath());
				
				mFileStat.restat(uri.getPath());
				// Casting to long before multiplying keeps large volumes in range; for example,
				// 1,000,000 blocks of 4096 bytes exceeds the int range.
				total += (long) mFileStat.getBlockCount() * mFileStat.getBlockSize();
				// The local named available collects the bytes in blocks that are not available,
				// so freeBytes below is total minus those. For example, 1000 blocks of 4096 bytes
				// with 250 available give a total of 4,096,000, this sum 3,072,000, and freeBytes
				// 1,024,000.
				available += ((long) mFileStat.getBlockCount() - mFileStat.getAvailableBlocks())
						* mFileStat.getBlockSize();
			}
		}
	
		StorageInfo info = new StorageInfo();
		info.totalBytes = total;
		info.freeBytes = total - available;
		return info;
	}
}
