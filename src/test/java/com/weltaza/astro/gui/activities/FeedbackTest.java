/*
 * Opens feedback from the drawer menu and builds FeedbackActivity from the intent main sent. It
 * then picks a category, fills the email and the message, and moves focus from the email to the
 * message. After an idle has run the posted work, the email header must show the error string and
 * the submit button must stay disabled.
 */
package com.weltaza.astro.gui.activities;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.weltaza.astro.AppTests.idle;
import static com.weltaza.astro.AppTests.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback form from the drawer. AppUtil.matchesPattern holds a blank pattern, so the form takes
 * no address as an email and keeps its send button off.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void theFormRefusesTheEmailAndDoesNotSend() throws Exception {
		MainActivity2 main = startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_feedback, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		idle();

		((Spinner) feedback.findViewById(R.id.feedback_selected_category)).setSelection(1);
		EditText email = feedback.findViewById(R.id.feedback_email);
		// The email field takes focus before its text is set, and focus moves on to the message
		// below. That gives the email field a focus loss after it was filled.
		email.requestFocus();
		email.setText("someone@example.com");
		((EditText) feedback.findViewById(R.id.feedback_message)).setText("The list does not refresh.");
		feedback.findViewById(R.id.feedback_message).requestFocus();
		idle();

		assertEquals(feedback.getString(R.string.feedback_email_error), ((TextView) feedback.findViewById(R.id.feedback_email_header)).getText().toString());
		// The button stays disabled even though a category and a message are filled, which ties
		// the refusal to the email.
		assertFalse(feedback.findViewById(R.id.feedback_submit_button).isEnabled());
	}
}
