/*
 * First registration step: takes an email and a password typed twice, or hands off to Facebook or
 * Google sign-in. Continue runs local checks and asks the server to validate the email. Only on
 * success does it store email and password in the shared RegistrationBuilder and draw
 * RegistrationFragment with cvContinue as a shared element. Both social paths end in
 * socialRegister, which fills a builder from RegistrationBuilder.newInstance as a social user and
 * opens FacebookRegistrationActivity for a result. onActivityResult routes Google and that
 * activity's results and forwards every result to FacebookAuthManager. Resource booleans decide
 * whether each social button shows and whether the Google client is built.
 */
package elvora.com.cracknel.fragments.registration;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.FacebookRegistrationActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.login.LoginFragment;
import elvora.com.cracknel.fragments.main.TermsOfUseFragment;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.helpers.authManagers.FacebookAuthManager;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.RegistrationBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class RegistrationMainFragment extends RegistrationParentFragment {

    public static final String TAG = "RegistrationMain";
    /**
     * Request code for FacebookRegistrationActivity, used for both Facebook and Google sign-ups;
     * onActivityResult compares against it.
     */
    public static final int FACEBOOK_REGISTRATION_REQUEST_CODE = 8;

    private View cvContinue = null;
    private EditText etEmail = null;
    private EditText etPassword = null;
    private EditText etRepeatPassword = null;
    private AlertView alertView = null;
    private View facebookButton = null;
    private View googleButton = null;
    private View tvTermsOfUse = null;

    private Validator validator = null;
    /**
     * Stays null when R.bool.disabled_google is true; loginWithGoogle dereferences it and is
     * called only from the googleButton click, and that button is left invisible in that case.
     */
    private GoogleSignInClient googleSignInClient;

    // Override methods
    // -----------------------------------------------------------------------------------------------------------------/

    public static RegistrationMainFragment newInstance(){
        return new RegistrationMainFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        validator = Validator.newInstance( getLastContext() );

        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        if (!getResources().getBoolean(R.bool.disabled_google)) {

            // Requesting an ID token with the app's Google client id is what gives
            // handleGoogleSignInResult a token to pass to socialRegister.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getContext().getResources().getString(R.string.google_login_app_id))
                    .build();

            googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }
    }

    @Override
    protected void onRootViewCreated( Bundle savedInstanceState ) {
        super.onRootViewCreated( savedInstanceState );
        setupViews();
    }

    @Override
    protected void writeInitialValues() {
        etEmail.setText( RegistrationBuilder.getInstance().getEmail() );
        etPassword.setText( RegistrationBuilder.getInstance().getPassword() );
        // Both password fields are filled from the one stored password, so returning to this step
        // passes the match check without retyping.
        etRepeatPassword.setText( RegistrationBuilder.getInstance().getPassword() );
    }

    @Override
    public void onResume() {
        // Each resume asks the activity to switch to its registration background.
        super.onResume();

        ((AuthorizeActivity)getLastActivity()).changeBackgroundIfNeed(AuthorizeActivity.Page.registration);
    }

    // Class methods
    // -----------------------------------------------------------------------------------------------------------------/

    private void setupViews() {
        cvContinue = findViewById( R.id.cvContinue );
        etEmail = findViewById( R.id.etEmail );
        etPassword = findViewById( R.id.etPassword );
        etRepeatPassword = findViewById( R.id.etRepeatPassword );
        alertView = findViewById( R.id.alertView );
        facebookButton = findViewById( R.id.facebookButton );
        googleButton = findViewById(R.id.googleButton);
        tvTermsOfUse = findViewById( R.id.tvTermsOfUse );


        registerLastField(etRepeatPassword);

        // Disabled buttons are set GONE here and then INVISIBLE in the second pair of checks
        // below. The later call wins, so a disabled button ends up invisible but keeps its layout
        // space; tvPlaceholder is hidden when either provider is disabled.
        if (getResources().getBoolean(R.bool.disabled_facebook)){
            facebookButton.setVisibility( View.GONE );
            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
        }

        if (getResources().getBoolean(R.bool.disabled_google)){
            googleButton.setVisibility( View.GONE );
            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
        }

        // All four views are registered for clicks whatever the flags say; onViewClicked
        // dispatches on their ids.
        registerClickableViews( cvContinue, facebookButton, tvTermsOfUse, googleButton );

        if (getResources().getBoolean(R.bool.disabled_facebook)){
            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
            facebookButton.setVisibility( View.INVISIBLE );
        }

        if (getResources().getBoolean(R.bool.disabled_google)){

            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
            googleButton.setVisibility( View.INVISIBLE );
        }
    }

    private void clearAlert() {
        alertView.restore();
        restoreAlertedEditText(etEmail);
        restoreAlertedEditText(etPassword);
        restoreAlertedEditText(etRepeatPassword);
    }

    private void restoreAlertedEditText(EditText editText){
        editText.getBackground().clearColorFilter();
    }

    /**
     * Shows the message in the shared alert view and tints only the given field; clearAlert
     * removes the tint from all three fields.
     */
    private void showAlert(EditText alertedEditText, String message){
        alertView.showAlert(message);
        alertedEditText.getBackground().setColorFilter( ContextCompat.getColor( getLastContext(), R.color.alertMessageColor ), PorterDuff.Mode.SRC_IN );
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void onViewClicked( View view ) {
        super.onViewClicked( view );

        switch( view.getId() ) {
            case R.id.cvContinue:
                // The conditions short-circuit: if the email is empty, the password check never
                // runs. The password check passes only for non-empty text equal to the repeat
                // field; "abc" against "abd" shows the mismatch alert on etPassword and stops
                // here.
                if( validator.notEmptyValidation(etEmail) && validator.validation( new Validator.ExtraValidator( etPassword ) {
                    @Override
                    public boolean isValid( String text ) {
                        if( text.length() == 0 ){
                            showAlert( etPassword, getString( R.string.password_field_is_empty ) );
                            return false;
                        }else{
                            boolean valid = text.equals( etRepeatPassword.getText().toString() );

                            if( !valid ){
                                showAlert( etPassword, getString( R.string.passwords_are_not_the_same ) );
                            }

                            return valid;
                        }
                    }
                } ) ) {
                    // Earlier alerts and tints are cleared before the request, since all local
                    // checks have passed.
                    clearAlert();

                    // Captured as final so the response callback stores exactly the email that was
                    // validated.
                    final String email = etEmail.getText().toString();
                    RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                            .validateEmail( email );

                    VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(
                            getLastContext(),
                            GenericResponse.class,
                            requestBuilder,
                            new Response.Listener<GenericResponse>() {
                                @Override
                                public void onResponse( GenericResponse response ) {

                                    if( response.isSuccess() ) {
                                        // The password is read from the field when the response
                                        // arrives, not when the request was sent.
                                        RegistrationBuilder.getInstance()
                                                .setEmail( email )
                                                .setPassword( etPassword.getText().toString() );

                                        // RegistrationFragment is drawn under this class's TAG
                                        // value, with cvContinue shared under the login transition
                                        // name.
                                        getDynamicFragmentActivity().drawFragment(
                                                new RegistrationFragment(),
                                                TAG,
                                                true,
                                                Pair.create( cvContinue, getString( R.string.login_transaction ) )
                                        );
                                    } else {
                                        // A failure is reported against the email field, using the
                                        // message mapped from the response id.
                                        showAlert( etEmail, ErrorsFactory.getMessageByCode( getLastContext(), response.getId() ) );
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse( VolleyError error ) {
                                }
                            } );

                }
            break;

            case R.id.facebookButton:

                loginWithFacebook();

            break;

            case R.id.googleButton:

                loginWithGoogle();

            break;

            case R.id.tvTermsOfUse: {
                // Opens the terms screen in a separate activity, passing the fragment class, a tag
                // and a title string.
                DynamicInitialFragmentActivity.startMe(
                        getLastActivity(),
                        TermsOfUseFragment.class,
                        "AbstractFragment",
                        getString(R.string.terms_of_user_settings)
                );
            }
            break;
        }
    }

    private void loginWithGoogle() {

        // Requires googleSignInClient from onCreate; the result returns through onActivityResult
        // under LoginFragment.RC_GOOGLE_SIGN_IN.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, LoginFragment.RC_GOOGLE_SIGN_IN);
    }

    private void loginWithFacebook(){

        // Any existing Facebook session is logged out first, so the login that follows starts from
        // a logged-out state; public_profile and email are the permissions requested.
        if( LoginManager.getInstance() != null ) LoginManager.getInstance().logOut();

        FacebookAuthManager.getInstance().loginAndRequestGraph( this, new FacebookAuthManager.GraphRequestCallback() {
            @Override
            public void onSuccess( LoginResult loginResult, JSONObject object, GraphResponse response) {

                // The token is used only while the hosting activity is present and not finishing;
                // otherwise an error dialog is shown.
                if( getLastActivity() != null && !getLastActivity().isFinishing() ) {

                    // The Graph JSON from the same callback is passed along with the token and the
                    // provider name.
                    String facebookToken = loginResult.getAccessToken().getToken();

                    socialRegister(facebookToken, "facebook", object);

                } else {

                    DialogsPack.getSimpleDialog(
                            getLastActivity(),
                            "Facebook Login failed. Please contact support"
                    ).show();
                }
            }

            @Override
            public void onCancel() {
                // Cancelling is reported with the email-permission-denied message.
                DialogsPack.getSimpleDialog(
                        getLastActivity(),
                        getString(R.string.facebook_email_permission_denyed)
                ).show();
            }

            @Override
            public void onError( FacebookException error ) {
                // An authorization error logs out any current session so the next attempt starts
                // clean of it; any other error is shown as a dialog with its message.
                if( error instanceof FacebookAuthorizationException ) {

                    if( AccessToken.getCurrentAccessToken() != null && LoginManager.getInstance() != null ) {

                        LoginManager.getInstance().logOut();
                    }
                } else {

                    DialogsPack.getSimpleDialog( getLastActivity(), error.getMessage() ).show();
                }
            }
        }, "public_profile", "email");
    }

    private void socialRegister( String socialToken, String socialProvider, JSONObject fbResponse ){
        try {

            // The builder obtained from newInstance, not getInstance, is marked social and filled
            // with the provider's token, the provider name and the Graph JSON, which is null for
            // Google.
            RegistrationBuilder.newInstance()
                    .setSocialUser( true )
                    .setSocialToken(socialToken)
                    .setSocialProvider(socialProvider)
                    .setFacebookResponseJson(fbResponse)
            ;

            Intent intent = new Intent( getLastContext(), FacebookRegistrationActivity.class );
            // The flag is false here for both providers.
            intent.putExtra( "KEY_IS_MAIL_PERMISSION_DENIED", false );
            startActivityForResult( intent, FACEBOOK_REGISTRATION_REQUEST_CODE );

        }
        catch( Exception e ) {
            // Any exception while preparing the builder or starting the activity is shown to the
            // user as its message.
            DialogsPack.getSimpleDialog(getLastActivity(), e.getMessage() ).show();
        }
    }

    private DynamicFragmentActivity getDynamicFragmentActivity(){
        return (DynamicFragmentActivity)getLastActivity();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        super.onActivityResult( requestCode, resultCode, data );

        // Google results come back under the code defined in LoginFragment;
        // getSignedInAccountFromIntent turns the intent into a Task that handleGoogleSignInResult
        // reads.
        if(requestCode == LoginFragment.RC_GOOGLE_SIGN_IN){
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }

        if( requestCode == FACEBOOK_REGISTRATION_REQUEST_CODE ) {
            // When FacebookRegistrationActivity returns, whatever its result code,
            // RegistrationBuilder.newInstance is called again.
            RegistrationBuilder.newInstance();
        }

        // Every result, whatever its request code, is also forwarded to FacebookAuthManager.
        FacebookAuthManager.getInstance().handleActivityResult( requestCode, resultCode, data );
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {

        GoogleSignInAccount account;

        try {

            // getResult throws ApiException when sign-in did not succeed; the id token is present
            // because requestIdToken was set in onCreate.
            account = completedTask.getResult(ApiException.class);

            String googleToken = account.getIdToken();

            socialRegister(googleToken, "google", null);

        } catch (ApiException e) {

            // A failure reuses the Facebook permission-denied message and logs the status code.
            DialogsPack.getSimpleDialog(
                    getLastActivity(),
                    getString(R.string.facebook_email_permission_denyed)
            ).show();

            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Detaching calls RegistrationBuilder.newInstance, the same call made after
        // FacebookRegistrationActivity returns.
        RegistrationBuilder.newInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_registration;
    }
}
