/*
 * Runs a feedback form with a category spinner, an email field and a message field, and files the
 * result as a Zendesk support request. Listeners on each input set the categorySelected,
 * emailValid and messageFilled flags and animate a check mark, and updateSubmitState enables the
 * submit button only while all three are true. onCreate loads the category arrays, animations and
 * root status, and onAttach sets the delegate, carrier and app name; submit later reads all of
 * these. Submitting sets an anonymous identity from the email and starts a SubmitTask. The task
 * builds the request with device tags on a background thread and sends it through a
 * SafeZendeskCallback that hides the progress bar and reports to the delegate.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.SafeZendeskCallback;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Parallel arrays indexed by spinner position, where position 0 is a placeholder that the
     * adapter disables and onItemSelected ignores.
     */
    private String[] categoryNames,
            categoryTags;
    private String appName,
            carrier;
    private boolean rooted;

    /**
     * Stays null until a category above position 0 is picked; submit cannot run before that
     * because the button stays disabled until categorySelected is true.
     */
    private String selectedCategoryTag;

    private ProgressBar progressBar;
    private Button submitButton;
    private EditText emailField;
    private TextView emailHeader;
    private View emailCheck;
    /**
     * These three flags change only in the listeners and onItemSelected; updateSubmitState
     * combines them with AND.
     */
    private boolean emailValid;
    private EditText messageField;
    private TextView messageHeader;
    private View categoryCheck;
    private View messageCheck;
    private boolean categorySelected;
    private boolean messageFilled;

    /**
     * Replaced by every SubmitTask, so cancelPending reaches only the most recent request.
     */
    private SafeZendeskCallback<CreateRequest> requestCallback;
    private SafeZendeskCallback<UploadResponse> uploadCallback;

    /**
     * Set by casting the host context in onAttach; stays null if the cast fails.
     */
    private LoadCallbacks delegate;
    /**
     * One instance of each is shared by all three check-mark views.
     */
    private Animation showAnimation,
            hideAnimation;

    /**
     * All flags start false, so the first updateSubmitState leaves the button disabled.
     */
    public FeedbackFragment() {
        emailValid = false;
        categorySelected = false;
        messageFilled = false;

        rooted = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryNames = getResources().getStringArray(R.array.zendesk_category_names);
        categoryTags = getResources().getStringArray(R.array.zendesk_category_tags);

        // The retained instance keeps the flags, tags and callback across configuration changes,
        // while onViewCreated rebinds the fresh views each time.
        setRetainInstance(true);

        // Scales from 0 to 1 around the view centre, and the overshoot interpolator briefly passes
        // full size; the hide animation fades alpha from 1 to 0, and both last 500 ms.
        showAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new OvershootInterpolator());
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(500);

        rooted = AppUtil.isRooted(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailField = (EditText) view.findViewById(R.id.feedback_email);
        messageField = (EditText) view.findViewById(R.id.feedback_message);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_circular);
        emailCheck = view.findViewById(R.id.img_email_check);
        categoryCheck = view.findViewById(R.id.img_category_check);
        messageCheck = view.findViewById(R.id.img_message_check);

        AppCompatSpinner categorySpinner = (AppCompatSpinner) view.findViewById(R.id.feedback_selected_category);
        emailHeader = (TextView) view.findViewById(R.id.feedback_email_header);
        messageHeader = (TextView) view.findViewById(R.id.feedback_message_header);

        // Runs after the lookups above because the listeners read emailField, messageField, the
        // check views and the headers.
        bindListeners();

        // Set up our list of categories
        ArrayAdapter<String> adapter = new CategoryAdapter(getActivity(), Arrays.asList(categoryNames),
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(this);
        // Hides the keyboard when the spinner is touched; returning false lets the spinner still
        // handle the touch and open its list.
        categorySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager in = (InputMethodManager) v.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                if (in != null) {
                    in.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                }
                return false;
            }
        });

        submitButton = (Button) view.findViewById(R.id.feedback_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });

        // Applies the current flags to the new button, which matters when a retained instance gets
        // a recreated view.
        updateSubmitState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The references are kept here so cancelPending can still cancel the wrapped callbacks.
        showProgress(false);
    }

    @Override
    public void onDestroy() {
        // Dropping the references means a later cancelPending finds nothing to cancel.
        super.onDestroy();
        if (requestCallback != null) {
            requestCallback = null;
        }
        if (uploadCallback != null) {
            uploadCallback = null;
        }
    }

    /**
     * Carries the outcome of a SubmitTask back to the fragment; submit maps success to
     * delegate.onBegin and failure to delegate.onFinish.
     */
    public interface SubmitListener {
        void onSubmitted();
        void onSubmitFailed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws ClassCastException when the host does not implement LoadCallbacks, and then
            // carrier and appName are also left unset because they follow inside the same try.
            delegate = (LoadCallbacks) context;
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr != null) {
                // getNetworkOperator returns the operator code string, which can be empty, for
                // example with no SIM.
                carrier = telMgr.getNetworkOperator().trim();
            } else {
                // Fallback tag value used when the telephony service is unavailable.
                carrier = "U/A";
            }
            appName = getString(R.string.app_name);

        } catch (ClassCastException e) {
            AppLog.warn("FeedbackFragment", "Activity must implement IFeedbackDelegate!");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the placeholder, including the initial selection the spinner reports on
        // layout, so it neither selects a category nor clears categorySelected.
        if (i > 0) {
            selectCategory(i);
            categoryCheck.setVisibility(View.VISIBLE);
            categoryCheck.startAnimation(showAnimation);
            categorySelected = true;
            updateSubmitState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Counts any email text, even if it is not valid, together with the category and message
     * flags, so typing a single letter in the email field makes this true.
     */
    public boolean hasInput() {
        return ((categorySelected || emailField.getText().length() > 0) || messageFilled);
    }

    /**
     * Asks the wrapped request callback to cancel; cancelCallback skips any reference that is
     * null.
     */
    public void cancelPending() {
        cancelCallback(requestCallback);
        cancelCallback(uploadCallback);
    }

    private void bindListeners() {
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the error header only when focus leaves with an invalid address; regaining
                // focus restores the normal header.
                if (!hasFocus && !isEmailValid()) {
                    setHeader(emailHeader, getString(R.string.feedback_email_error), true);
                } else {
                    setHeader(emailHeader, getString(R.string.feedback_email), false);
                }
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The visibility checks make the animation and the flag change happen only on a
                // transition between invalid and valid, not on every keystroke.
                if (isEmailValid() && emailCheck.getVisibility() != View.VISIBLE) {
                    emailCheck.setVisibility(View.VISIBLE);
                    emailCheck.startAnimation(showAnimation);
                    emailValid = true;

                } else if (!isEmailValid() && emailCheck.getVisibility() != View.GONE) {
                    emailCheck.setVisibility(View.GONE);
                    emailCheck.startAnimation(hideAnimation);
                    emailValid = false;
                }
                updateSubmitState();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Trimming means a message of only spaces counts as empty.
                if (!hasFocus && messageField.getText().toString().trim().length() <= 0) {
                    setHeader(messageHeader, getString(R.string.feedback_message_error), true);
                } else {
                    setHeader(messageHeader, getString(R.string.feedback_message), false);
                }
            }
        });
        messageField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (messageField.getText().toString().trim().length() <= 0) {
                    messageCheck.setVisibility(View.GONE);
                    messageCheck.startAnimation(hideAnimation);
                    messageFilled = false;
                } else if (messageCheck.getVisibility() != View.VISIBLE) {
                    messageCheck.setVisibility(View.VISIBLE);
                    messageCheck.startAnimation(showAnimation);
                    messageFilled = true;
                }
                updateSubmitState();
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void selectCategory(int i) {
        // Positions past the end of the tag array fall back to "N/A"; for example, with five names
        // and four tags, position 4 gives "N/A".
        if (i < categoryTags.length) {
            selectedCategoryTag = categoryTags[i];
        } else {
            selectedCategoryTag = "N/A";
        }
    }

    private boolean isEmailValid() {
        // The length test short-circuits, so the pattern is never checked against an empty
        // address.
        return emailField.getText().length() != 0 &&
                AppUtil.matchesPattern(emailField.getText().toString());
    }

    private void setHeader(TextView header, String txt, boolean error) {
        header.setText(txt);
        header.setTextColor(error ? ContextCompat.getColor(header.getContext(), R.color.alert) :
                ContextCompat.getColor(header.getContext(), R.color.black_a30));
    }

    private void showProgress(final boolean show) {
        // getActivity is null once the fragment is detached, which can happen before a Zendesk
        // callback arrives; runOnUiThread runs immediately when already on the UI thread, as in
        // onPause.
        final Activity activty = getActivity();
        if (activty != null) {
            activty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void updateSubmitState() {
        boolean enable = categorySelected && emailValid && messageFilled;
        submitButton.setEnabled(enable);
    }

    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    private void submit() {
        // Disabling the button first blocks a double submit; only the error path turns it back on.
        setSubmitEnabled(false);
        showProgress(true);

        final String email = emailField.getText().toString();
        Identity identity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(email)
                .build();
        // Sets the identity on the shared ZendeskConfig singleton before the task runs, so the
        // request is made as this email.
        ZendeskConfig.INSTANCE.setIdentity(identity);

        // Execute the request asynchronously
        new SubmitTask(new SubmitListener() {
            @Override
            public void onSubmitted() {
                delegate.onBegin();
            }
            @Override
            public void onSubmitFailed() {
                delegate.onFinish();
            }
        }).execute();
    }

    private void cancelCallback(SafeZendeskCallback callback) {
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Builds the ticket from the current field text plus fixed and device tags, with an empty
     * attachment list.
     */
    private CreateRequest buildRequest() {
        ArrayList<String> attachments = new ArrayList<>();

        List<String> tags = new ArrayList<String>();
        tags.add("app-name:astro-android");
        tags.add("app-version:7.5.0.0001");
        tags.add("os-version:" + Build.VERSION.RELEASE);
        // Spaces are removed from the model name, so "Pixel 3" becomes "model:Pixel3".
        tags.add("model:" + Build.MODEL.replace(" ", ""));
        tags.add("subject:" + selectedCategoryTag);
        tags.add("platform:" + "Android");
        tags.add("carrier:" + carrier);
        tags.add("rooted:" + Boolean.toString(rooted));
        // getCountry can return an empty string for a locale with no region, giving "country:".
        tags.add("country:" + getResources().getConfiguration().locale.getCountry());

        CreateRequest ticket = new CreateRequest();
        ticket.setDescription(messageField.getText().toString());
        ticket.setEmail(emailField.getText().toString());
        // The subject is the app name; the chosen category travels only as the "subject:" tag.
        ticket.setSubject(appName);
        ticket.setTags(tags);
        ticket.setAttachments(attachments);

        return ticket;
    }

    /**
     * Greys out and disables the placeholder at position 0 in the drop-down; getView is not
     * overridden, so the closed spinner uses the default styling.
     */
    private class CategoryAdapter extends ArrayAdapter<String> {
        CategoryAdapter(Context context, List<String> objects, int resource) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);

            TextView textView = (TextView) view;
            if (position == 0) {
                textView.setTextColor(Color.GRAY);
            } else {
                textView.setTextColor(Color.BLACK);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // A disabled row cannot be picked, so the user cannot select position 0 from the list.
            return position != 0;
        }
    }

    /**
     * As an inner class the task holds a reference to the fragment, which its callbacks use for
     * showProgress, getActivity and setSubmitEnabled.
     */
    @SuppressLint("StaticFieldLeak")
    private class SubmitTask extends AsyncTask<Void, Void, Void> {
        private SubmitListener listener;

        SubmitTask(SubmitListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            sendRequest();
            return null;
        }

        private void sendRequest() {
            final RequestProvider provider = ZendeskConfig.INSTANCE.provider().requestProvider();
            final CreateRequest ticket = buildRequest();
            // Stored in the field rather than a local so cancelPending can reach it while the
            // request is in flight.
            requestCallback = new SafeZendeskCallback<CreateRequest>(new ZendeskCallback<CreateRequest>() {
                @Override
                public void onSuccess(CreateRequest feedbackResponse) {
                    AppLog.info("FeedbackFragment", "Zendesk ticket sent successfully");
                    showProgress(false);
                    // On success the submit button stays disabled.
                    listener.onSubmitted();
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    AppLog.error("FeedbackFragment", "Zendesk ticket submission failed: " + errorResponse.getResponseBody());
                    showProgress(false);
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-enables the button on the UI thread so the user can retry;
                                // this is skipped if the fragment is detached, while the listener
                                // is still notified.
                                setSubmitEnabled(true);
                            }
                        });
                    }
                    listener.onSubmitFailed();
                }
            });
            provider.createRequest(ticket, requestCallback);
        }
    }
}
