package com.weltaza.astro.module.google.drive;

import com.google.common.collect.ImmutableMap;

import unnamed.MimeType;

/**
 * The Google Drive file system. So far it holds Drive's folder types and the export formats of
 * Google's own document types, which have no file content and are downloaded by export to a
 * common format.
 */
public class DriveFileSystem {

    public static final MimeType FOLDER_MIME_TYPE = new MimeType("application", "vnd.google-apps.folder");

    /**
     * Google Photos' entry in Drive, listed like a folder.
     */
    public static final MimeType ALBUM_MIME_TYPE = new MimeType("application", "vnd.google-apps.photo");

    public static final class DriveExportFormat {
        public final String exportMimeType;
        public final String fileExtension;

        DriveExportFormat(String exportMimeType, String fileExtension) {
            this.exportMimeType = exportMimeType;
            this.fileExtension = fileExtension;
        }
    }

    /**
     * Google document mime type to the format it is exported as.
     */
    public static final ImmutableMap<String, DriveExportFormat> EXPORT_FORMATS = ImmutableMap.of(
            "application/vnd.google-apps.document", new DriveExportFormat(
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"),
            "application/vnd.google-apps.spreadsheet", new DriveExportFormat(
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"),
            "application/vnd.google-apps.presentation", new DriveExportFormat(
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"),
            "application/vnd.google-apps.drawing", new DriveExportFormat("image/png", "png"));
}
