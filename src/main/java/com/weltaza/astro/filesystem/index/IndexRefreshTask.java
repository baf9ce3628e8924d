/*
 * A background job bound to a Context; its only visible behavior is to show a long toast, through
 * the application context, once its IndexResult arrives.
 */
package com.weltaza.astro.filesystem.index;

import android.content.Context;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.jobs.ContextJob;

import unnamed.IndexResult;

public class IndexRefreshTask extends ContextJob<IndexResult> {

  public IndexRefreshTask(Context context) {
    super(context);
  }

  @Override
  protected void onResult(IndexResult result) {
    Toast.makeText(ASTRO.getInstance().getApplicationContext(), "Index refresh finished", Toast.LENGTH_LONG).show();
  }

}
