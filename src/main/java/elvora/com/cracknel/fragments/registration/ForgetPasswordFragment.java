/*
 * Shows a password-reset screen: a non-empty email is sent to the server with a request for a new
 * password. Success replaces the screen with a success text inside AuthorizeActivity, a rejection
 * shows a dialog with the message for its id, and a network failure is only logged. The host must
 * be an AuthorizeActivity, because it is cast both on success and on resume.
 */
package elvora.com.cracknel.fragments.registration;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.models.GenericResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ForgetPasswordFragment extends AbstractFragment {
    public static final String TAG = "ForgetPasswordFragment";
    private EditText etEmail = null;
    private Validator validator;

    public static ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_password;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        etEmail = findViewById(R.id.etEmail);
        View cvSend = findViewById(R.id.cvSend);

        // The validator is created together with the views, so send can never run before it
        // exists.
        validator = Validator.newInstance(getLastContext());
        registerClickableViews(cvSend);
        registerLastField(etEmail);
    }

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.cvSend: {
                send();
                break;
            }
        }
    }

    private void send() {
        // Only emptiness is checked locally; an empty field sends nothing, and how that failure is
        // shown is left to Validator.
        if (validator.notEmptyValidation(etEmail)) {
            String email = etEmail.getText().toString();
            RpcRequestBuilder reqBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).sendNewPassword(email);
            VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastActivity(), GenericResponse.class, reqBuilder
                    , new Response.Listener<GenericResponse>() {
                        @Override
                        public void onResponse(GenericResponse response) {
                            if (response.isSuccess()) {
                                // Replaces this screen with the new_pass_was_sent message inside
                                // the authorize flow.
                                SuccessTextFragment.draw((AuthorizeActivity) getLastActivity(), R.string.new_pass_was_sent);
                            } else
                                DialogsPack.getSimpleDialog(getLastContext(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only a debug log line is written, so the user sees no feedback on a
                            // network failure.
                            Log.d(TAG, "onErrorResponse");
                        }
                    });
        }
    }

    /**
     * Each resume asks the AuthorizeActivity host to apply its registration page background, so
     * returning to this screen restores it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AuthorizeActivity) getLastActivity()).changeBackgroundIfNeed(AuthorizeActivity.Page.registration);
    }
}
