// Stand-in for the Zendesk support SDK (not served here): the answer to an attachment upload.
package com.zendesk.sdk.model.request;

/**
 * Empty here; Zendesk's carries the upload token.
 */
public class UploadResponse {
}
