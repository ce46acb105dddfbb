/*
 * Second registration step: collects a username, a birth date and a gender choice, refills them
 * from the shared RegistrationBuilder when the view appears, and on continue asks the server to
 * validate the username. The date field takes no typed input. Gaining focus opens a date picker
 * whose callback writes a yyyy-MM-dd string back into the field, and both the set and cancel paths
 * clear focus. Only a successful RPC copies the fields into RegistrationBuilder and draws the
 * finish step with cvContinue as a shared element; a failure code is shown in the alert view
 * instead.
 */
package elvora.com.cracknel.fragments.registration;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.animations.AnimationsUtils;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.other.OnDateSetListenerMillis;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.custom.views.tabs.TabsHolder;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.RegistrationBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegistrationFragment extends RegistrationParentFragment implements TabsHolder.TabSelectedListener {

    public static final String TAG = "RegistrationFragment";

    private View cvContinue;
    private EditText etUsername;
    private EditText etDateOfBirth;
    private AlertView alertView;

    private TextView labelGender;
    private TabsHolder genderTabsHolder;
    private TextView labelMaleFemale;
    private TextInputLayout etDateOfBirthContainer;

    private DatePickerDialog datePickerDialog = null;
    private Validator validator = null;
    /**
     * Receives the picked date as epoch milliseconds and turns it into the same yyyy-MM-dd text
     * that getDateOfBirth later parses, so the field holds one format.
     */
    private OnDateSetListenerMillis dateSetListenerMillis = new OnDateSetListenerMillis() {

        @Override
        protected void onDateSet( DatePickerDialog view, long longTime ) {
            // Focus is dropped first so that a later tap on the field is a new focus gain and
            // reopens the picker; while the field kept focus, a tap would not fire onFocusChange
            // again.
            etDateOfBirth.clearFocus();
            etDateOfBirth.setText( TimeFormatingTools.convertToString(longTime, "yyyy-MM-dd") );
        }
    };

    // Override methods
    // -----------------------------------------------------------------------------------------------------------------/

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Created with the current context in onCreate, before the view exists, so
        // allFieldsAreFilled can use it on any later click.
        validator = Validator.newInstance( getLastContext() );
    }

    @Override
    protected void onRootViewCreated( Bundle savedInstanceState ) {
        super.onRootViewCreated( savedInstanceState );
        setupViews();
    }

    @Override
    protected void writeInitialValues() {
        etUsername.setText( RegistrationBuilder.getInstance().getUsername() );
        String gender = RegistrationBuilder.getInstance().getGender();
        // Stored "m" selects tab 1 and any other non-null value selects tab 0, matching getGender,
        // which maps index 1 or higher to "m". A null gender clicks no tab.
        if( gender != null ) genderTabsHolder.getTab( "m".equals( gender ) ? 1 : 0 ).performClick();
        String date_of_birth = RegistrationBuilder.getInstance().getDateOfBirth();
        etDateOfBirth.setText( date_of_birth );

        // A stored date is shown in its container, so it can be seen and changed.
        if( date_of_birth != null && !date_of_birth.isEmpty() ) {
            etDateOfBirthContainer.setVisibility( View.VISIBLE );
        }
    }

    // Class methods
    // -----------------------------------------------------------------------------------------------------------------/

    private void setupViews() {
        cvContinue = findViewById( R.id.cvContinue );
        etUsername = findViewById( R.id.etUsername );
        etDateOfBirth = findViewById( R.id.etDateOfBirth );
        alertView = findViewById( R.id.alertView );
        labelGender = findViewById( R.id.label_gender );
        etDateOfBirthContainer = findViewById( R.id.etDateOfBirthContainer );

        initGenderTabsHolder();
        initDatePickerDialog();
        initDateOfBirthInputField();

        registerClickableViews( cvContinue );
        registerLastField(etUsername);
    }

    private void initGenderTabsHolder() {
        genderTabsHolder = findViewById( R.id.genderTabsHolder );
        labelMaleFemale = findViewById(R.id.label_male_female);
        genderTabsHolder.setTabSelectedListener( new TabsHolder.TabSelectedListener() {
            @Override
            public void onTabSelected( int position ) {
                // Index above 0 is labelled male and index 0 female, the same split getGender uses
                // to produce "m" or "w".
                Integer maleFemale = genderTabsHolder.getCurrentItem() > 0 ? R.string.male : R.string.female;
                labelMaleFemale.setText( maleFemale);
            }
        } );
    }

    private void initDateOfBirthInputField() {
        etDateOfBirth.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( final View v, final boolean hasFocus ) {
                // The keyboard is hidden on both gaining and losing focus, since the date is only
                // entered through the picker.
                getLastActivity().hideSoftKeyboard();

                if( hasFocus ) {
                    // The picker is shown through the activity's fragment manager under a fixed tag.
                    datePickerDialog.show(
                            getLastActivity().getSupportFragmentManager(),
                            "Datepickerdialog"
                    );
                }
            }
        } );
    }

    private void initDatePickerDialog(){
        Calendar calendar = Calendar.getInstance();
        // Latest selectable birth date is 18 years before today
        calendar.set( Calendar.YEAR, calendar.get( Calendar.YEAR ) - 18 );
        // The picker opens on the shifted date, so the first date shown is also the latest one it
        // allows; month and day stay today's.
        datePickerDialog = DatePickerDialog.newInstance(
                dateSetListenerMillis,
                calendar.get( Calendar.YEAR ),
                calendar.get( Calendar.MONTH ),
                calendar.get( Calendar.DAY_OF_MONTH )
        );

        datePickerDialog.setMaxDate( calendar );
        // Cancelling also clears focus, so the field can be tapped again to reopen the picker.
        datePickerDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                etDateOfBirth.clearFocus();
            }
        } );
    }

    public String getUsername() {
        return etUsername.getText().toString();
    }

    /**
     * Parses the field's yyyy-MM-dd text back to epoch milliseconds; when the helper returns null,
     * for example for an empty field, the method returns 0.
     */
    public long getDateOfBirth() {
        String dateOfBirth = etDateOfBirth.getText().toString();
        Date date = TimeFormatingTools.convertStringToDate( dateOfBirth, "yyyy-MM-dd" );
        if( date != null ) {
            return date.getTime();
        }else{
            return 0;
        }
    }

    public String getGender() {
        // Tab index 1 or higher gives "m"; index 0, and any lower value, gives "w".
        return genderTabsHolder.getCurrentItem() > 0 ? "m" : "w";
    }

    /**
     * Always the opposite letter of getGender: index 0 yields "m" and index 1 yields "w".
     */
    public String getSearchsFor() {
        return genderTabsHolder.getCurrentItem() > 0 ? "w" : "m";
    }

    private void clearAlert() {
        alertView.restore();
        etUsername.getBackground().clearColorFilter();
    }

    private void showAlert(int messageCode){
        alertView.showAlert( ErrorsFactory.getMessageByCode( getLastContext(), messageCode) );
        // Tints only the username field, since the server check run on continue concerns the
        // username; clearAlert removes the tint.
        etUsername.getBackground().setColorFilter( ContextCompat.getColor( getLastContext(), R.color.alertMessageColor ), PorterDuff.Mode.SRC_IN );
    }

    @Override
    protected void onViewClicked( View view ) {
        super.onViewClicked( view );

        switch( view.getId() ) {

            case R.id.cvContinue: {
                // Nothing is sent unless the local checks pass; the request carries only the
                // username, and the other values stay in their views until the response arrives.
                if( allFieldsAreFilled() ) {
                    clearAlert();
                    alertView.restore();

                    String username = getUsername();
                    RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                            .validateUsername( username );

                    VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(
                            getLastContext(),
                            GenericResponse.class,
                            requestBuilder,
                            new Response.Listener<GenericResponse>() {
                                @Override
                                public void onResponse(GenericResponse response) {

                                    // Only a successful response commits state: buildModel writes
                                    // all four values into RegistrationBuilder before the finish
                                    // fragment is drawn, so the builder already holds them when
                                    // that step starts.
                                    if (response.isSuccess()) {
                                        buildModel();

                                        ((DynamicFragmentActivity) getLastActivity()).drawFragment(
                                                RegistrationFinishFragment.newInstance(),
                                                "RegistrationFinishFragment",
                                                true,
                                                Pair.create(cvContinue, getString(R.string.login_transaction))

                                        );
                                    } else {
                                        // The response id is passed to ErrorsFactory as an error
                                        // code to pick the message.
                                        showAlert(response.getId());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                }
            }
            break;
        }
    }

    private void buildModel() {
        // The birth date goes through getDateOfBirth and back to a string, so the stored value is
        // re-formatted as yyyy-MM-dd; the searched-for value is the opposite letter of the gender.
        RegistrationBuilder.getInstance()
                .setUsername( getUsername() )
                .setDateOfBirth( TimeFormatingTools.convertToString( getDateOfBirth(), "yyyy-MM-dd") )
                .setGender( getGender() )
                .setSearches( getSearchsFor() );
    }

    private boolean allFieldsAreFilled() {
        boolean valid = true;
        // The validator result is combined with the gender check below; both checks run, so the
        // shake still plays when a text field has already failed.
        valid = validator.notEmptyValidation( etDateOfBirth, etUsername );

        // Index -1 is treated as no gender chosen: the holder shakes and the method returns false.
        if( genderTabsHolder.getCurrentItem() == -1) {
            genderTabsHolder.startAnimation( AnimationsUtils.getInstance().shakeAnimation( getLastContext() ) );
            valid = false;
        }

        return valid;
    }

    @Override
    protected void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
        // Once the shared-element transition from the previous step ends, alpha animations start
        // on the containers of both input fields.
        AnimationsUtils.getInstance().alphaAnimation((ViewGroup) etUsername.getParent(), 1000L, 0L).start();

        AnimationsUtils.getInstance().alphaAnimation((ViewGroup) etDateOfBirth.getParent(), 1000L, 0L).start();
    }

    @Override
    public void onTabSelected( int position ) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_registration;
    }
}
