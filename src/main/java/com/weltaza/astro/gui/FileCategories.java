/*
 * Groups files into categories by MIME type, with the type lists that define each group.
 * getCategory checks a folder flag first, then tests the file's type against the image, audio,
 * video and document lists in turn; the first list with a match decides. The lists are public and
 * are read elsewhere as well, for example in LocationTypes.
 */
package com.weltaza.astro.gui;

import com.google.common.collect.ImmutableList;
import com.weltaza.astro.filesystem.FileInfo;

import unnamed.MimeType;

/**
 * The kinds of files the home screen and searches group by, with the MIME types of each kind.
 */
public enum FileCategories {

    /**
     * getCategory never returns RECENTS; zip types are not checked there, so archives fall to
     * FILES.
     */
    DIRECTORY, PICTURES, MUSIC, VIDEOS, DOCUMENTS, RECENTS, FILES;

    public static final ImmutableList<MimeType> imageMimeTypes = ImmutableList.of(
            new MimeType("image", "*"));

    /**
     * application/ogg is listed here, so an ogg file counts as MUSIC even though its top-level
     * type is not audio.
     */
    public static final ImmutableList<MimeType> audioMimeTypes = ImmutableList.of(
            new MimeType("audio", "*"),
            new MimeType("application", "ogg"));

    public static final ImmutableList<MimeType> videoMimeTypes = ImmutableList.of(
            new MimeType("video", "*"));

    public static final ImmutableList<MimeType> documentMimeTypes = ImmutableList.of(
            new MimeType("text", "*"),
            new MimeType("application", "pdf"),
            new MimeType("application", "rtf"),
            new MimeType("application", "msword"),
            new MimeType("application", "vnd.openxmlformats-officedocument.wordprocessingml.document"),
            new MimeType("application", "vnd.ms-excel"),
            new MimeType("application", "vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
            new MimeType("application", "vnd.ms-powerpoint"),
            new MimeType("application", "vnd.openxmlformats-officedocument.presentationml.presentation"),
            new MimeType("application", "vnd.oasis.opendocument.text"),
            new MimeType("application", "vnd.oasis.opendocument.spreadsheet"),
            new MimeType("application", "vnd.oasis.opendocument.presentation"));

    /**
     * Not consulted by getCategory and not part of RECENT_TYPES.
     */
    public static final ImmutableList<MimeType> zipMimeTypes = ImmutableList.of(
            new MimeType("application", "zip"),
            new MimeType("application", "x-zip"),
            new MimeType("application", "x-zip-compressed"),
            new MimeType("application", "x-compress"),
            new MimeType("application", "x-compressed"),
            new MimeType("multipart", "x-zip"));

    /** The kinds of file the recents search lists. */
    public static final ImmutableList<MimeType> RECENT_TYPES = ImmutableList.<MimeType>builder()
            .addAll(imageMimeTypes).addAll(audioMimeTypes).addAll(videoMimeTypes)
            .addAll(documentMimeTypes).build();

    /**
     * The category of one file: folders first, then by MIME type; anything else is FILES.
     */
    public static FileCategories getCategory(FileInfo info) {
        // Checked before the MIME type, so a folder is DIRECTORY whatever its mimetype holds.
        if (info.isDir) {
            return DIRECTORY;
        }
        MimeType mimeType = info.mimetype;
        if (matchesAny(mimeType, imageMimeTypes)) {
            return PICTURES;
        }
        if (matchesAny(mimeType, audioMimeTypes)) {
            return MUSIC;
        }
        if (matchesAny(mimeType, videoMimeTypes)) {
            return VIDEOS;
        }
        if (matchesAny(mimeType, documentMimeTypes)) {
            return DOCUMENTS;
        }
        return FILES;
    }

    /**
     * Each list entry is the receiver of matches and the file's type is its argument; an empty
     * list yields false.
     */
    private static boolean matchesAny(MimeType mimeType, ImmutableList<MimeType> types) {
        for (MimeType type : types) {
            if (type.matches(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
