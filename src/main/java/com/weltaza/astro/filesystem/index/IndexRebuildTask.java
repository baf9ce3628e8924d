/*
 * Future that closes the indexer's database when started, then completes with true.
 */
package com.weltaza.astro.filesystem.index;

import com.weltaza.astro.futures.ResultFuture;

public class IndexRebuildTask extends ResultFuture<Boolean> {

  @Override
  protected void onStart() {
    FileIndexer.getInstance().closeDatabase();
    setResult(true);
  }
}
