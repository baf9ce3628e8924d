/*
 * Empty result that deleteItem returns once its status check has not thrown.
 */
package com.weltaza.astro.module.one_drive.api;

public class DeleteResult {
}
