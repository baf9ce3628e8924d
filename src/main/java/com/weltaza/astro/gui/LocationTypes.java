/*
 * Maps MIME types and URI schemes to icon resources and renders file-type icons into bitmaps.
 * getIconType picks the entry, getResource picks the size, and getIconDrawable draws the result at
 * the size's dp edge for the device's screen density.
 */
package com.weltaza.astro.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.weltaza.astro.R;

import unnamed.MimeType;

/**
 * The icons of locations (storage, network, cloud), of the home screen entries and of file types,
 * each in three sizes, and the look-ups from a MIME type or a URI scheme to one of them.
 */
public class LocationTypes {

    /**
     * The dp edge is used only by getIconDrawable; the resource ids are the same for all three
     * sizes.
     */
    public enum IconSize {
        SMALL(24), MEDIUM(48), LARGE(64);

        /** Edge of the icon in dp. */
        final int dp;

        IconSize(int dp) {
            this.dp = dp;
        }
    }

    /**
     * Every constant uses one resource for all three sizes; the IC_HOME_ entries hold layout ids
     * rather than drawables.
     */
    public enum LocationType {
        FILE(R.drawable.ic_loctype_file),
        DIR(R.drawable.ic_loctype_dir),
        DOC(R.drawable.ic_loctype_doc),
        IMAGE(R.drawable.ic_loctype_image),
        VIDEO(R.drawable.ic_loctype_video),
        AUDIO(R.drawable.ic_loctype_audio),
        ZIP(R.drawable.ic_loctype_zip),
        APK(R.drawable.ic_loctype_apk),
        SEARCH(R.drawable.ic_loctype_search),
        PHONE(R.drawable.ic_loctype_phone),
        SDCARD(R.drawable.ic_loctype_sdcard),
        USB(R.drawable.ic_loctype_usb),
        FTP(R.drawable.ic_loctype_ftp),
        SFTP(R.drawable.ic_loctype_sftp),
        NETWORK(R.drawable.ic_loctype_network),
        LOCAL_NETORK(R.drawable.ic_loctype_local_network),
        DROPBOX(R.drawable.ic_loctype_dropbox),
        DRIVE(R.drawable.ic_loctype_drive),
        ONEDRIVE(R.drawable.ic_loctype_onedrive),
        FACEBOOK(R.drawable.ic_loctype_facebook),
        BOX(R.drawable.ic_loctype_box),
        MY_FILES(R.drawable.ic_loctype_my_files),
        MY_PICTURE(R.drawable.ic_loctype_my_picture),
        MY_MUSIC(R.drawable.ic_loctype_my_music),
        MY_VIDEOS(R.drawable.ic_loctype_my_videos),
        MY_DOCUMENTS(R.drawable.ic_loctype_my_documents),
        IC_DROPBOX(R.drawable.ic_loctype_ic_dropbox),
        IC_DRIVE(R.drawable.ic_loctype_ic_drive),
        IC_ONE_DRIVE(R.drawable.ic_loctype_ic_one_drive),
        IC_FACEBOOK(R.drawable.ic_loctype_ic_facebook),
        IC_BOX(R.drawable.ic_loctype_ic_box),
        // The home screen's file-type entries are layouts, which HomeScreenAdapter inflates.
        IC_HOME_IMAGES(R.layout.ic_home_screen_images),
        IC_HOME_MUSIC(R.layout.ic_home_screen_music),
        IC_HOME_VIDEO(R.layout.ic_home_screen_video),
        IC_HOME_DOCS(R.layout.ic_home_screen_docs),
        IC_HOME_DOWNLOAD(R.layout.ic_home_screen_download),
        IC_HOME_APPS(R.layout.ic_home_screen_apps);

        /**
         * Each is a drawable id, or a layout id for the IC_HOME_ entries, so those ids must go to
         * an inflater and not to getDrawable.
         */
        public final int small;
        public final int medium;
        public final int large;

        /** The placeholder art is one scalable shape, shown at each size. */
        LocationType(int icon) {
            this.small = icon;
            this.medium = icon;
            this.large = icon;
        }

        /**
         * MEDIUM is reached through the default branch.
         */
        public int getResource(IconSize size) {
            switch (size) {
                case SMALL:
                    return small;
                case LARGE:
                    return large;
                default:
                    return medium;
            }
        }
    }

    /**
     * The file-type icon for a MIME type.
     */
    public static LocationType getIconType(MimeType mimeType) {
        // The checks run in order and the first hit wins: a directory beats everything, and APK is
        // tested before ZIP, so a type accepted by both gives APK.
        if (mimeType.isDirectory()) {
            return LocationType.DIR;
        }
        if (MimeType.isImage(mimeType)) {
            return LocationType.IMAGE;
        }
        if (MimeType.isVideo(mimeType)) {
            return LocationType.VIDEO;
        }
        // Only the top-level type is read, so application/ogg, which FileCategories counts as
        // MUSIC, is not caught here.
        if ("audio".equals(mimeType.getType())) {
            return LocationType.AUDIO;
        }
        if (MimeType.isApk(mimeType)) {
            return LocationType.APK;
        }
        if (MimeType.isZip(mimeType)) {
            return LocationType.ZIP;
        }
        // contains compares with equals rather than matches, so text types are caught by the
        // explicit check on text before it.
        if ("text".equals(mimeType.getType()) || FileCategories.documentMimeTypes.contains(mimeType)) {
            return LocationType.DOC;
        }
        return LocationType.FILE;
    }

    public static int getIconResource(MimeType mimeType, IconSize size) {
        return getIconType(mimeType).getResource(size);
    }

    /**
     * The file-type icon drawn into a bitmap of the size's edge.
     */
    public static BitmapDrawable getIconDrawable(Context context, MimeType mimeType, IconSize size) {
        Drawable icon = ContextCompat.getDrawable(context, getIconResource(mimeType, size));
        // Dp are turned into pixels and rounded; for example MEDIUM, 48 dp, at density 2.0 gives a
        // 96-pixel edge.
        int edge = Math.round(size.dp * context.getResources().getDisplayMetrics().density);
        // An ARGB_8888 bitmap starts fully transparent, so only the icon shape shows.
        Bitmap bitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, because a drawable paints only within its bounds.
        icon.setBounds(0, 0, edge, edge);
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The location icon for the scheme of a URI; local files and unknown schemes show a folder.
     */
    public static LocationType getIconTypeForScheme(String scheme) {
        // A null scheme gets the same folder icon as a local path.
        if (scheme == null) {
            return LocationType.DIR;
        }
        // The match is case-sensitive: "FTP" falls to the default, as do "file" and "content".
        switch (scheme) {
            case "ftp":
                return LocationType.FTP;
            case "sftp":
                return LocationType.SFTP;
            case "smb":
                return LocationType.NETWORK;
            case "dropbox":
                return LocationType.DROPBOX;
            case "googledrive":
                return LocationType.DRIVE;
            case "onedrive":
                return LocationType.ONEDRIVE;
            case "facebook":
                return LocationType.FACEBOOK;
            case "box":
                return LocationType.BOX;
            case "zip":
                return LocationType.ZIP;
            default:
                return LocationType.DIR;
        }
    }
}
