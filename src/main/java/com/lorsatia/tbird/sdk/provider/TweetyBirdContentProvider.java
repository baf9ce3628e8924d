package com.lorsatia.tbird.sdk.provider;

import unnamed.BaseContentProvider;

/**
 * The SDK's content provider, registered in the manifest under "<package>.tb.provider"
 * (ContentProviderUtil). BaseContentProvider serves the consent, guid and engine-config queries
 * from tb.db.
 */
public class TweetyBirdContentProvider extends BaseContentProvider {
}
