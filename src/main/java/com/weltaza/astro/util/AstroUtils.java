/*
 * Collects static helpers used across the app: stream copying with throttled progress and
 * interrupt checks, readable size and date text, file-name extension parsing, discovery of mounted
 * storage roots, package install and uninstall intents, launcher shortcuts, bitmap scaling, and
 * assorted device, keyboard and notification queries. The class holds no instance state and cannot
 * be instantiated; its shared state is the static formatters, a calendar adjusted in the static
 * initializer, and the mount-prefix table read by storage scanning. Stream copying runs copyStream
 * → copyWithProgress, which reads into a buffer until read returns zero or less; copyStream then
 * closes both streams and reports completion. Storage discovery runs getStorageUris →
 * getStoragePaths, which tries the storage-volume list first, then a legacy directory scan on
 * flagged devices, then /proc/mounts.
 */
package com.weltaza.astro.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Closeables;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.json.UriSet;
import com.weltaza.astro.preference.ViewPrefs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;
import java.util.SortedSet;

import unnamed.AppLog;
import unnamed.AppOpsUtil;
import unnamed.MimeType;
import unnamed.ProgressListener;
import unnamed.StorageVolume;
import unnamed.StorageVolumes;
import unnamed.StreamBuffers;

/**
 * Utilities and configuration methods.
 */
public final class AstroUtils {

    private static final Calendar calendar = Calendar.getInstance();
    /**
     * Two fixed decimals for size text, so 1536 bytes shown in KB formats as "1.50".
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat("0.00");
    /**
     * Shared by formatDate; no locale is given, so day and month names follow the default locale,
     * and the pattern pairs 24-hour HH with an AM/PM marker.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM dd yyyy HH:mm:ss a");
    /**
     * Matched as substrings anywhere in the mount-point column of /proc/mounts, not only at its
     * start; a mount point containing two prefixes, such as /mnt/storage/x, is added once per
     * match.
     */
    private static final String[] removableMountPrefixes = new String[]{"/mnt", "/removable", "/Removable", "/storage", "/Storage"};

    /**
     * Scales dp by densityDpi/160 and truncates toward zero: 10dp at 480 dpi gives 10 × 3 = 30
     * pixels, and 1.5dp at 240 dpi gives 2 (2.25 truncated).
     */
    public static int dipToPixels(float dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.densityDpi / 160f));
    }

    /**
     * Builds a short permission tag: a leading space, then "R" and/or "W" in the set's iteration
     * order. Other permission values add nothing, null gives the empty string, and an empty set
     * yields just " ".
     */
    static String describePermissions(ImmutableSet<Permission2> perms) {
        if (perms == null) return "";

        StringBuilder perm_string = new StringBuilder(" ");

        ImmutableList<Permission2> permList = perms.asList();
        for (int i = 0; i < permList.size(); i++) {

            switch (permList.get(i)) {

            case READ:
                perm_string.append("R");
                break;
            case WRITE:
                perm_string.append("W");
                break;
            default:
                break;
            }
        }

        return perm_string.toString();
    }

    /**
     * Byte multipliers for formatSizeWithBase: value is the size at which a unit starts, and base
     * is the divisor used to display it. The GB step ignores both and uses a base computed inside
     * formatSizeWithBase.
     */
    public enum SizeUnit {
        B(1, 1), KB(1024, 1024), MB((1024 * 1024), ((1024 * 1024))), GB(1000 * 1024 * 1024, ((1024 * 1024 * 1024)));

        public int value, base;

        SizeUnit(int value, int base) {
            this.value = value;
            this.base = base;
        }
    }

    /**
     * Returns |num1| as a whole-number percentage of |num2|, truncated and capped at 100. A zero
     * denominator gives 0 when the numerator is also zero and 100 otherwise. Examples: 250 of 1000
     * gives 25; 999 of 1000 gives 99; 1500 of 1000 gives 100.
     */
    public static int percentOf(long num1, long num2) {
        long a = Math.abs(num1);
        long b = Math.abs(num2);
        if (b == 0) { return a == 0 ? 0 : 100; }
        long p = a * 100 / b;

        return (int) (p > 100 ? 100 : p);
    }

    /**
     * Tries to close every non-null stream even when an earlier close fails, logging each
     * IOException. After the loop it rethrows only the last failure, so with two failures the
     * first is only logged.
     */
    private static void closeAll(Closeable... streams) throws IOException {
        IOException toThrow = null;

        for (Closeable closeable : streams) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    toThrow = e;
                    AppLog.debug(AstroUtils.class, toThrow);
                }
            }
        }

        // throw once all have been attempted closed
        if (toThrow != null) {
            throw toThrow;
        }
    }

    /**
     * Convenience overload that passes handleCancel as true.
     */
    public static void copyStream(InputStream is, OutputStream os, byte[] buffer, ProgressListener proglistener, long total)
            throws IOException, InterruptedException {
        copyStream(is, os, buffer, proglistener, total, true);
    }

    /**
     * Takes ownership of both streams: they are wrapped by StreamBuffers, copied, and closed in
     * the finally block even when the copy throws.
     */
    public static void copyStream(InputStream is, OutputStream os, byte[] buffer, ProgressListener proglistener, long total,
            boolean handleCancel) throws IOException, InterruptedException {

        // Start as the raw streams so that, if buffering throws, the finally block still closes
        // the originals.
        InputStream bis = is;
        OutputStream bos = os;

        try {
            bis = StreamBuffers.buffer(is);
            bos = StreamBuffers.buffer(os);

            copyWithProgress(bis, bos, buffer, proglistener, total);
        } finally {

            // Runs before the completion callback, so a failed close throws out of the finally
            // block and the callback below is skipped.
            closeAll(bis, bos);

            if (proglistener != null) {
                // Also runs after a failed copy, as long as closing succeeded, so listeners see
                // the full total reported even for an aborted transfer.
                proglistener.onProgress((int) total, total);
            }
        }
    }

    /**
     * Public entry that leaves closing to the caller and always checks for thread interruption.
     */
    public static void copyWithProgress(InputStream is, OutputStream os, byte[] buffer, ProgressListener progCallback, long total)
            throws IOException, InterruptedException {
        copyWithProgress(is, os, buffer, progCallback, total, true);
    }

    /**
     * Copy loop: reads up to buffer.length bytes, writes exactly what was read, and adds it to the
     * running count. With handleCancel, ThreadUtils.checkInterrupted runs before each read, before
     * each write and after each write, so a cancel is noticed within one chunk.
     */
    private static void copyWithProgress(InputStream is, OutputStream os, byte[] buffer, ProgressListener progCallback, long total,
            boolean handleCancel) throws IOException {
        // A null buffer gets a fresh 65535-byte array, so callers may pass null.
        if (buffer == null)
            buffer = new byte[65535];

        // Time of the last progress report; it is reset after each callback to throttle them.
        long lastMod = System.currentTimeMillis();
        long transTotal = 0;
        int trans = 0;
        do {
            if (handleCancel)
                ThreadUtils.checkInterrupted();

            // A read of zero bytes ends the copy as well as end of stream (-1).
            if ((trans = is.read(buffer)) <= 0)
                break;

            if (handleCancel)
                ThreadUtils.checkInterrupted();

            os.write(buffer, 0, trans);
            transTotal += trans;

            if (handleCancel)
                ThreadUtils.checkInterrupted();

            // don't update the progress more than once a second
            if (((System.currentTimeMillis() - lastMod) > 1000) && progCallback != null) {
                // Example: with a chunk arriving every 300 ms, the callback fires on the fourth
                // chunk (1200 ms > 1000) and the clock restarts there.
                progCallback.onProgress(transTotal, total);
                lastMod = System.currentTimeMillis();
            }
        } while (trans > 0);

        // Final report always fires with the exact byte count, even if less than a second has
        // passed since the last one.
        if (progCallback != null) {
            progCallback.onProgress(transTotal, total);
        }
    }

    /**
     * @param filename The path of the file to find the extension on.
     * @return extension or null if there isn't one
     */
    public static String getFileExtension(String filename) {
        if (filename == null) {
            return null;
        }

        // Both searches scan the whole path, so a dot counts only when no slash follows it:
        // "/a.b/file" has its dot at index 2 and a slash at 4, giving null, while "/dir/photo.JPG"
        // gives "jpg".
        int i = filename.lastIndexOf('.');
        int j = filename.lastIndexOf('/');

        if (j > i) {
            // We found a slash after the dot, so this 
            // dot must be in a directory path.
            // It is not on the file.
            return null;
        }

        // Only a dot at index 0 of the whole string counts as leading, so ".bashrc" gives null but
        // "/home/.bashrc" gives "bashrc". A trailing dot, as in "file.", gives the empty string.
        if (i <= 0) {
            // No dot, or only a leading dot,
            // so there isn't an extension.
            return null;
        }

        // A fixed locale keeps lowercasing the same under every default locale, such as Turkish
        // with its dotted and dotless i.
        return filename.substring(i + 1).toLowerCase(Locale.US);
    }

    /**
     * Compares the extensions of two file names.
     * 
     * @return true if they're equal, false if not
     */
    public static boolean sameFileExtension(String first, String second) {
        String ext1, ext2;
        // Both sides go through getFileExtension, so the comparison ignores case, and two names
        // with no extension (both null) count as equal.
        ext2 = getFileExtension(second);
        ext1 = getFileExtension(first);
        if (Objects.equal(ext1, ext2)) { return true; }
        return false;
    }

    /**
     * Logs each key at debug level. String arrays are joined as "Uri: ..." entries, null values
     * print "null", and a nested Bundle is logged recursively before its own summary line.
     */
    public static void logBundle(String tag, Bundle bundle) {

        if (bundle == null)
            return;

        Iterator<String> keys = bundle.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();

            String val;

            Object extra = bundle.get(key);

            if (extra instanceof String[]) {
                val = "";
                for (String uri : (String[]) extra) {
                    val += "Uri: " + uri + "  ";
                }
            } else {
                val = bundle.get(key) == null ? "null" : bundle.get(key).toString();

                if (extra instanceof Bundle) {
                    logBundle(tag, (Bundle) extra);
                }
            }

            Log.d(tag, "key:" + key + "  val:" + val);

        }
    }

    /**
     * Logs every column of every row at info level through AppLog. The cursor is moved to the
     * first row and left past the last one, so callers that read it afterwards must reposition it.
     */
    public static void logCursor(String tag, Cursor cur) {
        if (cur == null)
            return;

        cur.moveToFirst();

        if (cur.getCount() == 0)
            return;

        if (cur.getColumnCount() == 0)
            return;

        do {
            for (int x = 0; x < cur.getColumnCount(); x++) {
                AppLog.info(tag, "col " + x + ":  " + cur.getColumnName(x) + "  val:" + cur.getString(x));
            }

        } while (cur.moveToNext());
    }

    static {
        calendar.add(Calendar.YEAR, -1);
    }

    /**
     * Formats epoch milliseconds through the shared dateFormat, in the default time zone.
     */
    public static String formatDate(long date) {
        Calendar cal = Calendar.getInstance();
        cal.roll(Calendar.YEAR, -1);
        Date d = new Date(date);

        return dateFormat.format(d);
    }

    public static String formatSize(long size) {
        return formatSizeWithBase(size, false);
    }

    public static String formatSizeWithBase(long size, boolean trueBase) {

        String s;

        // Units are chosen by thresholds: below 1024 bytes it prints plain "N B", below 1048576 it
        // divides by 1024, below base it divides by 1048576, and otherwise it divides by base.
        // Base is 1000·1024·1024 by default and 1024³ with trueBase. Examples: 1,500,000 gives
        // "1.43 MB"; 1,050,000,000 gives "1.00 GB" by default but "1001.36 MB" with trueBase.
        // Negative sizes give "0" with no unit.
        long base = 1000L * 1024 * 1024;
        if (trueBase) {
            base = 1024L * 1024 * 1024;
        }

        if (size < 0)
            s = "0";
        else if (size < SizeUnit.KB.value)
            s = String.valueOf(size) + " " + SizeUnit.B.name();
        else if (size < SizeUnit.MB.value)
            s = sizeFormat.format(size / (SizeUnit.KB.base + 0f)) + " " + SizeUnit.KB.name();
        else if (size < base)
            s = sizeFormat.format(size / (SizeUnit.MB.base + 0f)) + " " + SizeUnit.MB.name();
        else
            s = sizeFormat.format((float) size / base) + " " + SizeUnit.GB.name();

        return s;
    }

    public static void installApk(Context ctx, String apkFilePath) {
        final String packageUriPrefix = "file://";
        Uri uri = Uri.parse(packageUriPrefix + apkFilePath);
        startInstallIntent(ctx, uri);
    }

    private static void startInstallIntent(Context ctx, Uri uri) {
        final Intent intent;
        if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("application/vnd.android.package-archive");
            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a provider declared in the manifest, and getUriForFile
            // throws IllegalArgumentException for files outside that provider's configured paths.
            Uri contentUri = FileProvider.getUriForFile(ctx, "com.weltaza.beta_astro.fileprovider",
                    new File(uri.getPath()));
            intent.setData(contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setData(uri);
        }
        // Throws ActivityNotFoundException when nothing handles the intent; isIntentResolvable can
        // check this first.
        ctx.startActivity(intent);
    }

    /**
     * Uses the same version split as startInstallIntent: ACTION_UNINSTALL_PACKAGE on Android 6.0
     * and later, otherwise ACTION_DELETE aimed at the installer's uninstall activity. The target
     * is given as a package: URI.
     */
    public static void uninstallPackage(Context ctx, String packageName) {
        boolean isAtLeastTargetSdk = AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.M);
        final Intent intent;
        if (isAtLeastTargetSdk) {
            intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_DELETE);
            intent.setType("application/vnd.android.package-archive");
            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity");
        }

        intent.setData(Uri.parse("package:" + packageName));

        // Uninstall the package for all users
        intent.putExtra("android.intent.extra.UNINSTALL_ALL_USERS", true);
        ctx.startActivity(intent);
    }

    public static enum RateAppState {
        UNKNOWN, OK, LATER, NEVER, DONTENJOYAPP
    }

    /**
     * Returns the installed versionName, or the empty string when the package lookup fails or no
     * version name is set.
     */
    public static String getAppVersionName(Context ctx) {
        try {
            return Strings.nullToEmpty(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("Util", e);
        }

        return "";
    }

    /**
     * Strips one trailing occurrence only: ("photo.jpg.tmp", ".tmp") gives "photo.jpg". A null s
     * comes back as null.
     */
    public static String removeSuffix(String s, String suffix) {
        if (s != null && s.endsWith(suffix)) {
            return s.substring(0, s.length() - suffix.length());
        }
        return s;
    }

    /**
     * Precondition: s must not be null, since startsWith is called on it directly.
     */
    public static String removePrefix(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    /**
     * Turns each storage path into a file URI with an empty authority and keeps only those that
     * exist and are readable. If none survive, it falls back to /mnt/sdcard when that exists, and
     * otherwise to "/", so the list always has at least one element.
     */
    public static ArrayList<Uri> getStorageUris() {
        ArrayList<Uri> list = new ArrayList<Uri>();

        for (String path : getStoragePaths()) {
            Uri uri = new Uri.Builder().scheme("file").authority("").path(path).build();
            File f = new File(uri.getPath());
            if (f.exists() && f.canRead()) {
                list.add(uri);
            }
        }

        if (list.size() == 0) {
            // Fall back to hard coded value if first attempt failed
            Uri uri = new Uri.Builder().scheme("file").authority("").path("/mnt/sdcard").build();

            File f = new File(uri.getPath());
            if (f.exists()) {
                list.add(uri);
            } else {
                list.add(new Uri.Builder().scheme("file").authority("").path("/").build());
            }
        }

        return list;
    }

    /**
     * Uses the first strategy that applies: the storage-volume list (returned even when empty); if
     * that throws, a scan of /storage plus fixed USB paths on legacy devices; otherwise parsing
     * /proc/mounts.
     */
    public static String[] getStoragePaths() {
        try {
            List<StorageVolume> sVolumes = StorageVolumes.getStorageVolumes();
            List<String> mMounts = new ArrayList<String>(sVolumes.size());
            String mMedia;

            for (StorageVolume volume : sVolumes) {
                mMedia = volume.getState();
                // Only mounted and read-only-mounted volumes are kept. A null state makes the
                // string switch throw NullPointerException, which the outer catch turns into the
                // fallback scans.
                switch (mMedia) {
                    case Environment.MEDIA_MOUNTED:
                    case Environment.MEDIA_MOUNTED_READ_ONLY:
                        mMounts.add(volume.getPath());
                        break;
                    default:
                        break;
                }
            }
            return mMounts.toArray(new String[0]);
        } catch (Exception ex) {
            AppLog.error(AstroUtils.class, ex, "Exception encountered trying to use StorageManager to get devices");
            // Fall back to scanning the file system below
        }
        if (AppInfoUtil.isLegacyStorageDevice()) {
            List<String> list = new ArrayList<>();
            File mediaPath = new File("/storage");
            if (mediaPath.isDirectory()) {
                boolean lookForNonusb = true;
                File usbotg = new File("/mnt/usbotg");
                if (usbotg.exists()) {
                    lookForNonusb = false;
                    list.add(usbotg.getAbsolutePath());
                }
                // Entries whose names start with rfs or usbdisk_, or equal emulated, ignoring
                // case, are dropped; other entries are listed as absolute /storage paths.
                for (String aPath : mediaPath.list()) {
                    File f = new File("/storage/" + aPath);
                    if (aPath.equalsIgnoreCase("usbotg") && lookForNonusb) {
                        list.add(f.getAbsolutePath());
                    } else if (aPath.toLowerCase().startsWith("rfs")
                            || aPath.toLowerCase().startsWith("usbdisk_")
                            || (aPath.equalsIgnoreCase("emulated"))) {
                        continue;
                    } else {
                        list.add(f.getAbsolutePath());
                    }
                }
            }
            // On devices flagged for USB storage, three fixed mount points are appended when they
            // exist.
            if (AppInfoUtil.isUsbStorageDevice()) {
                String[] usbDirPaths = {"/mnt/external_id", "/mnt/usb_storage", "/mnt/usb_storage2"};
                for (String usbDirPath : usbDirPaths) {
                    File usbDir = new File(usbDirPath);
                    if (usbDir.exists()) {
                        list.add(usbDir.getAbsolutePath());
                    }
                }
            }
            return list.toArray(new String[0]);
        }
        // Final fallback: each /proc/mounts line is split on spaces and its second field, the
        // mount point, is tested. Example: "/dev/block/vold/179:1 /storage/sdcard1 vfat ..." adds
        // "/storage/sdcard1", while "/mnt/asec" is rejected by the asec filter. A missing file
        // gives an empty array.
        File mPath = new File("/proc/mounts");
        final List<String> mMounts = new ArrayList<String>();
        FileInputStream in = null;
        try {
            in = new FileInputStream(mPath);
            Scanner scan = new Scanner(in);
            String buff[];
            while (scan.hasNextLine()) {
                buff = scan.nextLine().split(" ");
                if (removableMountPrefixes != null) {
                    for (String mountPrefix : removableMountPrefixes) {
                        if (buff[1].contains(mountPrefix)
                                && !buff[1].contains(".") && !buff[1].contains("asec") && !buff[1].contains("obb")
                                && !buff[1].contains("secure") && !buff[1].contains("debugfs")) {
                            mMounts.add(buff[1]);
                        }
                    }
                } else {
                    mMounts.add(buff[1]);
                }
            }
        } catch (FileNotFoundException e) {
            AppLog.debug("Util", e);
        }finally{
            Closeables.closeQuietly(in);
        }
        return mMounts.toArray(new String[0]);
    }

    /**
     * Cuts at the last dot: "archive.tar.gz" gives "archive.tar". A name with no dot, or whose
     * only dot is at index 0, is returned unchanged.
     */
    public static String removeExtension(String s) {
        int separator = s.lastIndexOf('.');
        if (separator <= 0) {
            return s;
        }
        return s.substring(0, separator);
    }

    /**
     * Builds the launcher's INSTALL_SHORTCUT intent around the target intent. An icon is attached
     * only for a BitmapDrawable with a bitmap, scaled so its longer side is 72 × scaledDensity
     * pixels; at scaledDensity 3 that is 216.
     */
    public static Intent createShortcutIntent(Context ctx, String name, Intent intent, Drawable icon) {
        AppLog.debug(AstroUtils.class, "createShortCut path:", intent.getStringExtra("com.weltaza.net.fm.extra_file_path"));
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        if (icon instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            if (bitmap != null) {
                DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
                int dimen = (int) (72 * metrics.scaledDensity);
                bitmap = scaleBitmap(bitmap, dimen, dimen);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            }
        }
        return shortcutIntent;
    }

    /**
     * Scales uniformly from the longer side to keep the aspect ratio; square images use height.
     * Example: 400×200 with width 216 gives a scale of 0.54 and a 216×108 result.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        float scale;
        if (oldWidth > oldHeight) {
            scale = width / (float) oldWidth;
        } else {
            scale = height / (float) oldHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    /**
     * A BitmapDrawable yields an immutable copy in the same config. Any other drawable is drawn
     * into a new ARGB_8888 bitmap at its intrinsic size; drawables without one report -1, and
     * createBitmap rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // creates a bitmap of the same size that doesn't reference the view so it can be kept around longer
            return bitmap.copy(bitmap.getConfig(), false);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    private AstroUtils() {
        // Throwing here also blocks creation through reflection.
        throw new UnsupportedOperationException();
    }

    public static Uri getPreferenceUri() {
        return Uri.parse(ViewPrefs.externalStorageUri);
    }

    public static Uri[] getPreferenceUris() {
        // Copies the saved default search targets into a new array, so changes to the array do not
        // touch the preferences.
        return ViewPrefs.getInstance().defaultSearchTargets.toArray(new Uri[0]);
    }

    /**
     * Replaces the saved default search targets with a new UriSet of the given URIs and saves them
     * immediately.
     */
    public static void setPreferenceUris(List<Uri> prefUris) {
        UriSet prefUriSet = new UriSet();
        prefUriSet.addAll(prefUris);
        ViewPrefs pholder = ViewPrefs.getInstance();
        pholder.defaultSearchTargets = prefUriSet;
        pholder.savePreferences();
    }

    /**
     * Reads 64 KB chunks until read returns zero or -1 and decodes each chunk on its own with the
     * platform default charset. The stream is left open for the caller.
     */
    public static String readStreamToString(InputStream in) throws IOException {
        int read = -1;
        byte[] buffer = new byte[64 * 1024];
        StringBuilder s = new StringBuilder();

        do {
            read = in.read(buffer);
            if (read > 0) {
                s.append(new String(buffer, 0, read));
            }
        } while (read > 0);

        return s.toString();
    }

    /**
     * Returns a new, empty collection of a similar kind: a TreeSet with the same comparator for
     * sorted sets (null means natural order), a HashSet for other sets, a LinkedList for queues
     * and for Deques on Gingerbread and later, and an ArrayList otherwise.
     */
    public static <T> Collection<T> newEmptyCollectionLike(Collection<T> col) {
        if (col instanceof Set) {
            if (col instanceof SortedSet) {
                return Sets.newTreeSet(((SortedSet<T>) col).comparator());
            } else {
                return Sets.newHashSet();
            }
        } else if (col instanceof Queue || (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD) && col instanceof Deque)) {
            return Lists.newLinkedList();
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts, because starting an activity from
     * such a context without that flag fails.
     */
    public static Intent newActivityIntent(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** True when usage access is not granted and its settings screen can be opened. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean canRequestUsageAccess(Context context) {
        // Because && short-circuits, the settings screen is looked up only when usage access is
        // actually missing.
        Intent intent;
        // Open Usage Access settings activity
        intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

        // Check whether intent is registered in PackageManager
        return AppOpsUtil.lacksUsageStatsAccess(context) && isIntentResolvable(context, intent);
    }

    /**
     * Computes the physical diagonal in inches from pixel counts divided by each axis's dpi,
     * rounded to one decimal, and returns "-1" when the window service is missing or a dpi reads
     * below 1. Example: 1080×1920 at 480 dpi on both axes gives 2.25 and 4 inches, a diagonal of
     * 4.589, reported as "4.6".
     */
    public static String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm == null) {
            // Something is wonky -- this should ALWAYS be available in a phone or tablet
            return "-1";
        }

        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();

        // Rotation values 1 and 3 are Surface.ROTATION_90 and ROTATION_270; in those cases the
        // axes are swapped so each pixel count pairs with the dpi of the display's natural
        // orientation.
        boolean isLandscape = rotation == 1 || rotation == 3;

        display.getMetrics(dm);

        double x, y;

        if (dm.xdpi < 1f || dm.ydpi < 1f) {
            // Something is wonky
            return "-1";
        }

        if (isLandscape) {
            x = dm.heightPixels;
            y = dm.widthPixels;
        } else {
            x = dm.widthPixels;
            y = dm.heightPixels;
        }

        x /= dm.xdpi;
        y /= dm.ydpi;

        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        // Round off to nearest 10th
        return String.valueOf(Math.round(screenInches * 10) / 10d);
    }

    public static String getDeviceType(Context context) {
        // The is_tablet boolean resource can differ per device configuration; this maps it to
        // "tablet" or "phone".
        boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        return isTablet ? "tablet" : "phone";
    }

    /**
     * Checks if the provided intent is a file view intent
     *
     * @return boolean of whether this intent defines an Astro File Manager file view intent
     */
    public static boolean isFileViewIntent(Intent intent) {
        // True only for ACTION_VIEW with an extras bundle holding the file-path key; a matching
        // action without extras gives false.
        boolean isFileView = false;
        Bundle bundle = intent.getExtras();

        if (Intent.ACTION_VIEW.equals(intent.getAction()) && (bundle != null)) {
            if (bundle.containsKey("com.weltaza.net.fm.extra_file_path")) {
                isFileView = true;
            }
        }
        return isFileView;
    }

    /**
     * Prefers the FileInfo's stored MIME type. When that is null or empty, it derives one from the
     * URI path's extension through MimeTypeMap, and falls back to MimeType.UNKNOWN when no mapping
     * exists.
     */
    public static MimeType getMimeType(FileInfo finfo) {

        MimeType mime = finfo.mimetype;

        if (mime == null || mime.toString().isEmpty()) {

            String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(finfo.uri().getPath()));

            if (Strings.isNullOrEmpty(mimeString)) {
                mime = MimeType.UNKNOWN;
            } else {
                mime = new MimeType(mimeString);
            }
        }

        return mime;
    }

    /**
     * Hide the soft input keyboard, if present.
     * If an activity is not provided, global activity tracking
     * is used to locate (the current) active one that is available.
     *
     * A reference to a specific activity should be provided in the
     * following conditions:
     *
     *      1) In a fragment where the current fragment instance is about to
     *         detach and onResume may not yet be called.
     *      2) If the caller is attempting to hide the keyboard in a UI thread
     *         that is asynchronous in nature.
     */
    public static void hideKeyboard(@Nullable Activity activity) {
        // If an activity is not specified grab the current viable candidate.
        if (activity == null) {
            if(!ASTRO.getInstance().getCurrentActivity().isPresent()) {
                AppLog.warn("Util", "Failed to retrieve an active activity.");
                return;
            }
            activity = ASTRO.getInstance().getCurrentActivity().get();
        }

        // The window token comes from the focused view, so nothing happens when no view in the
        // activity has focus.
        View view = activity.getCurrentFocus();
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((view != null) && (in != null)) {
            in.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isIntentResolvable(final Context context, final Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // resolveActivity returns null when no activity matches, so false means startActivity with
        // this intent would throw.
        return intent.resolveActivity(packageManager) != null;
    }

    /**
     * Looks for a running process with foreground importance whose name equals the package name
     * exactly, so processes with a suffixed name such as ":service" do not count. A null process
     * list gives false.
     */
    public static boolean isAppInForeground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the low-importance channel only when none with the same id exists, so repeated calls
     * are harmless. It calls APIs added in Android 8.0 (API 26), so callers must be on that level
     * or later.
     */
    public static void createNotificationChannel(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null
            && mNotificationManager.getNotificationChannel("notification.channel.id") == null) {
            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.notification_channel_name);
            // The user-visible description of the channel.
            String description = context.getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("notification.channel.id", name,
                    importance);
                // Configure the notification channel.
                mChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public static boolean isPieOrLater() {
        // SDK level 28 is Android 9 (Pie).
        return Build.VERSION.SDK_INT >= 28;
    }
}
