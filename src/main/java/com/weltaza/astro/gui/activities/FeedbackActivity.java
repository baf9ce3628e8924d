package com.weltaza.astro.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.weltaza.astro.R;

import unnamed.AstroActivity;
import unnamed.DialogController;
import unnamed.FeedbackFragment;
import unnamed.LoadCallbacks;
import unnamed.ZendeskConfirmationDialog;

/**
 * Hosts the feedback form. The form reports a sent ticket through onBegin and a failed one through
 * onFinish; leaving with input asks first.
 */
public class FeedbackActivity extends AstroActivity implements LoadCallbacks {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupToolbar(R.string.title_feedback, true);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, new FeedbackFragment(), "Feedback")
					.commit();
		}
	}

	private FeedbackFragment getFeedbackFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("Feedback");
		return fragment instanceof FeedbackFragment ? (FeedbackFragment) fragment : null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		FeedbackFragment fragment = getFeedbackFragment();
		// Typed input would be lost: ask before leaving.
		if (fragment != null && fragment.hasInput()) {
			if (getSupportFragmentManager().findFragmentByTag("ZendeskConfirmation") == null) {
				ZendeskConfirmationDialog dialog = ZendeskConfirmationDialog.createZendeskConfirmationDialog();
				dialog.setResultListener(this);
				dialog.show(getSupportFragmentManager(), "ZendeskConfirmation");
			}
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onResult(String tag, DialogController.ButtonType result) {
		if ("ZendeskConfirmation".equals(tag)) {
			if (result == DialogController.ButtonType.Positive) {
				FeedbackFragment fragment = getFeedbackFragment();
				if (fragment != null) {
					fragment.cancelPending();
				}
				finish();
			}
			return;
		}
		super.onResult(tag, result);
	}

	/**
	 * The ticket was sent; called from the request's thread.
	 */
	@Override
	public void onBegin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FeedbackActivity.this, R.string.feedback_sent, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	/**
	 * The ticket could not be sent; the form stays for another try.
	 */
	@Override
	public void onFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FeedbackActivity.this, R.string.feedback_failed, Toast.LENGTH_LONG).show();
			}
		});
	}
}
