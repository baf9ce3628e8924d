/*
 * Shows the consent notice to users who already have the app. Its review button replaces this
 * fragment with the separated consent screen and puts it on the back stack. Consent stays pending
 * from view creation until that button is pressed, so leaving the screen any other way revokes
 * consent in the base onPause.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltaza.astro.R;

public class ExistingUsersConsentFragment extends BaseConsentFragment {

    public static ExistingUsersConsentFragment newInstance() {
        return new ExistingUsersConsentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent_existing_users, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set again on each view creation, including when the view is rebuilt on return from the
        // back stack.
        consentPending = true;

        Button btnReview = (Button) view.findViewById(R.id.btn_review);
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentPending = false; //Moving on to the review screen must not reset consent in onPause
                SeparatedConsentFragment fragment = SeparatedConsentFragment.newInstance();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

}
