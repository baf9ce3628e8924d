/*
 * Empty type that serves as renameItem's declared return type.
 */
package com.weltaza.astro.module.one_drive.api;

public class RenameResult {
}
