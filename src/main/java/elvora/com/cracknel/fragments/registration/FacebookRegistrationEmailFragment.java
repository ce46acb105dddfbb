/*
 * Handles a registration step that already has a username: it asks for an email, has the server
 * validate it, and on success stores the email in the shared RegistrationBuilder and moves to the
 * main registration screen. The username for the intro alert is read from that same builder, so an
 * earlier step must have set it. Server rejections are shown in the alert view with the email
 * field tinted, and a terms-of-use link opens its own screen.
 */
package elvora.com.cracknel.fragments.registration;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.main.TermsOfUseFragment;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.RegistrationBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FacebookRegistrationEmailFragment extends RegistrationParentFragment {
    private EditText etEmail;
    private AlertView alertView;
    private View cvContinue;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_facebook_registration_email;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        etEmail = findViewById(R.id.etEmail);
        alertView = findViewById(R.id.alertView);

        String username = RegistrationBuilder.getInstance().getUsername();
        alertView.showAlert(getString(R.string.facebook_registration_email_screen_alert_text, username));

        cvContinue = findViewById(R.id.cvContinue);
        // Clicks on the two registered views arrive in onViewClicked, after the parent class has
        // seen them.
        registerLastField(etEmail);
        registerClickableViews(findViewById(R.id.tvTermsOfUse), cvContinue);
    }

    /**
     * The cast assumes the host activity is a DynamicFragmentActivity; any other host throws
     * ClassCastException when continuing.
     */
    private DynamicFragmentActivity getDynamicFragmentActivity() {
        return ((DynamicFragmentActivity) getLastActivity());
    }

    @Override
    protected void writeInitialValues() {
    }

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.cvContinue: {
                // No local format check runs, so the server decides whether the address is
                // acceptable, even when it is empty.
                final String email = etEmail.getText().toString();
                RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                        .validateEmail(email);

                VolleyRpcSingleton
                        .getInstance()
                        .buildRequestAndAddToQueue(getLastContext(), GenericResponse.class, requestBuilder,
                                new Response.Listener<GenericResponse>() {
                                    @Override
                                    public void onResponse(GenericResponse response) {
                                        if (response.isSuccess()) {
                                            // The email the server checked is stored, not text
                                            // typed while the request was pending.
                                            RegistrationBuilder.getInstance().setEmail(email);
                                            // The continue button is passed as a shared element
                                            // under the login transition name, and the new screen
                                            // is drawn under the "RegistrationMain" tag with the
                                            // true flag.
                                            getDynamicFragmentActivity().
                                                    drawFragment(new RegistrationFragment(), "RegistrationMain", true,
                                                            Pair.create(cvContinue, getString(R.string.login_transaction)));
                                        } else {
                                            // The id of a failed response selects the message
                                            // through ErrorsFactory, and the field tint marks
                                            // which input was rejected.
                                            showAlert(etEmail, ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    // Network errors leave the screen unchanged.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                });
                break;
            }

            case R.id.tvTermsOfUse: {
                // Opens a new activity hosting TermsOfUseFragment, titled with the terms string.
                DynamicInitialFragmentActivity.startMe(getLastActivity(), TermsOfUseFragment.class,
                        AbstractFragment.class.getSimpleName(), getString(R.string.terms_of_user_settings));
                break;
            }
        }
    }

    private void showAlert(EditText editText, String message) {
        alertView.showAlert(message);
        // SRC_IN recolours the field's background drawable to the alert colour while keeping its
        // shape.
        editText.getBackground().setColorFilter(ContextCompat.getColor(getLastContext(), R.color.alertMessageColor),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * The arguments are an empty Bundle; the fragment reads its data from RegistrationBuilder
     * instead.
     */
    public static FacebookRegistrationEmailFragment newInstance() {
        Bundle args = new Bundle();
        FacebookRegistrationEmailFragment fragment = new FacebookRegistrationEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
