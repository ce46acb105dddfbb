/*
 * Runs the final registration step, which collects a country, a postcode, an optional city and an
 * optional profile image, then sends the registration request. setupViews wires the views and
 * starts loadCountries, which fills countries and countryNames from the server. Picking a country
 * enables the zip field. When has_cities is set, the zip is chosen from that country's postcode
 * list and the city is fetched from the server by zip. Tapping complete runs isValidInput, writes
 * country, zip and city into the shared RegistrationBuilder singleton, then sends either the
 * social or the plain registration. Picked images are converted to base64 in the background, and
 * imageConvertionStarted blocks completion until that conversion ends.
 */
package elvora.com.cracknel.fragments.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.FacebookRegistrationActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.animations.AnimationsUtils;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.other.ImagePicker;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.ImagePickerDialogFragment;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.helpers.ImageUtils;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.helpers.eventManagers.AdjustEventManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.Country;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.RegistrationBuilder;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Implements ImagePicker.PickerListener to receive the picked profile image, and TextWatcher to
 * react to edits of the zip field.
 */
public class RegistrationFinishFragment extends RegistrationParentFragment implements
        ImagePicker.PickerListener, TextWatcher {
    public static final String TAG = "RegistrationFinishFragment";

    private EditText etCities;
    /**
     * True from onPicked until the base64 conversion calls onFinish or onError. While it is true,
     * the complete button shows a toast instead of registering.
     */
    private boolean imageConvertionStarted = false;
    private EditText etCountry = null;
    private EditText etZipCode = null;
    private ImageView ivUserImage = null;
    private View cvCompleteRegistration = null;
    private Validator validator = null;
    private AlertView alertView = null;
    /**
     * Set by the country dialog, then reassigned in isValidInput by matching the country field's
     * text against countries, so it can become null there when no name matches.
     */
    private Country selectedCountry = null;
    /**
     * Replaced as a whole on a successful countries response. Its order must match countryNames,
     * because the country dialog maps the tapped index into both.
     */
    private List<Country> countries = new ArrayList<>();
    private ImagePickerDialogFragment imagePickerDialogFragment = null;
    /**
     * Names in the same order as countries, taken from the loaded list. It stays null until the
     * countries response succeeds.
     */
    public String[] countryNames;
    /**
     * Key under which MyApplication's saved id is read. Both registration paths send this id.
     */
    private static String KEY_C4F_ID = "KEY_C4F_ID";


    public static RegistrationFinishFragment newInstance() {
        return new RegistrationFinishFragment();
    }


    //======================================================================================
    //
    // Lifecycle methods
    //
    //======================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator is created in onCreate because isValidInput relies on it and runs only
        // after the views exist.
        validator = Validator.newInstance(getLastContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_registration_finish;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        setupViews();
    }

    @Override
    protected void writeInitialValues() {
        // Shows the social profile image only when the builder marks the user as social and the
        // image as social. onPicked clears the social-image flag, so a locally picked image
        // replaces it.
        if (RegistrationBuilder.getInstance().isSocialImage()
                && RegistrationBuilder.getInstance().isSocialUser())
            Glide.with(getLastContext())
                    .load(RegistrationBuilder.getInstance().getBase64Image())
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(getLastActivity()))
                    .into(ivUserImage);
    }


    //======================================================================================
    //
    // Setup layout methods
    //
    //======================================================================================

    private void setupViews() {
        etCities = findViewById(R.id.etCities);
        etCountry = findViewById(R.id.ecCountry);
        etZipCode = findViewById(R.id.etZipCode);
        // The zip field stays disabled until a country is chosen; the country dialog's onClick
        // enables it.
        etZipCode.setEnabled(false);
        ivUserImage = findViewById(R.id.ivUserImage);
        alertView = findViewById(R.id.alertView);

        cvCompleteRegistration = findViewById(R.id.cvCompleteRegistration);

        // Without has_cities, the city field's whole parent container is hidden and the zip is
        // typed freely. With it, the zip field loses focusability, so a tap opens the postcode
        // list instead of the keyboard, and edits to it reset the city through afterTextChanged.
        if (!getResources().getBoolean(R.bool.has_cities)) {
            ViewGroup parent = ((ViewGroup) etCities.getParent());
            parent.setVisibility(View.GONE);
        } else {
            etZipCode.addTextChangedListener(this);
            etZipCode.setFocusable(false);
            etZipCode.setFocusableInTouchMode(false);
            registerClickableViews(etZipCode);
        }

        loadCountries();

        // The zip field is registered as the last field, after loadCountries has
        // started loading countries.
        registerLastField(etZipCode);
        registerClickableViews(ivUserImage, etCities, cvCompleteRegistration, etCountry);
    }

    /**
     * Loads the available countries and their names for the country picker.
     */
    private void loadCountries() {
        // Requests the server's country list. Only a successful response changes countries and
        // countryNames; a failed response or a network error leaves them unchanged.
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder<GenericResponse<Country[]>> request = api
                .getAvailableCountries();

        Type type = new TypeToken<GenericResponse<Country[]>>() {
        }.getType();

        VolleyRpcSingleton.getInstance()
                .buildRequestAndAddToQueue(getLastContext(),
                        type,
                        request,
                        new Response.Listener<GenericResponse<Country[]>>() {
                            @Override
                            public void onResponse(GenericResponse<Country[]> response) {
                                if (response.isSuccess()) {
                                    // Arrays.asList gives a fixed-size view backed by the response
                                    // array, and wrapping it in a new ArrayList gives an
                                    // independent list.
                                    countries = new ArrayList<>(Arrays.asList(response.getData()));
                                    countryNames = Country.getCountriesNames(countries);

                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
    }


    //======================================================================================
    //
    // Events handling
    //
    //======================================================================================

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);
        // Dispatches on the clicked view's id. Each id here was passed to registerClickableViews
        // in setupViews.
        switch (v.getId()) {
            case R.id.ivUserImage:
                // Inside FacebookRegistrationActivity, tapping the image does nothing, so the
                // social image is kept.
                if (!(getLastActivity() instanceof FacebookRegistrationActivity)) {
                    imagePickerDialogFragment = new ImagePickerDialogFragment();
                    imagePickerDialogFragment.setPickerListener(this);
                    imagePickerDialogFragment.show(getFragmentManager(),
                            "ImagePickerDialogFragment", getString(R.string.choose));
                }
                break;

            case R.id.cvCompleteRegistration:
                // Clears any earlier zip tint and alert before each attempt, so only problems from
                // this attempt stay visible.
                clearAlert();
                if (!imageConvertionStarted)
                    completeRegistration();
                else
                    Toast.makeText(getLastContext(),
                            "please wait, image is being converted to base64 format",
                            Toast.LENGTH_LONG)
                            .show();
                break;

            case R.id.ecCountry:
                // The tapped index selects both the Country object and its name. Choosing a
                // country clears the city, since a city picked earlier belongs to the previous
                // country, and enables the zip field.
                DialogsPack.getListDialog(getLastActivity(), countryNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        etCities.setText("");
                        selectedCountry = countries.get(which);
                        etCountry.setText(countryNames[which]);
                        etZipCode.setEnabled(true);
                    }
                }).show();
                break;

            case R.id.etCities:
                // Looks up cities for whatever is currently in the zip field, using the selected
                // country's code.
                sendGetCitiesByZipCodeRequest();
                break;

            case R.id.etZipCode:
                showPostCodes();
                break;

        }
    }

    private void showPostCodes() {
        // The postcode list comes from the selected country. Setting the zip text from the dialog
        // fires afterTextChanged, which enables the city field and clears it.
        final String[] postCodes = selectedCountry.getPostcodes();
        DialogsPack.getListDialog(getLastActivity(), postCodes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etZipCode.setText(postCodes[which]);
            }
        }).show();
    }

    private void sendGetCitiesByZipCodeRequest() {
        // The zip is read once when the request is built, so later edits do not affect this
        // lookup.
        final String currentInput = etZipCode.getText().toString();

        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder<GenericResponse<String[]>> request = api
                .getCityForCounty(selectedCountry.getCode(), currentInput);

        Type type = new TypeToken<GenericResponse<String[]>>() {
        }.getType();

        VolleyRpcSingleton.getInstance()
                .buildRequestAndAddToQueue(getLastContext(),
                        type,
                        request,
                        new Response.Listener<GenericResponse<String[]>>() {
                            @Override
                            public void onResponse(GenericResponse<String[]> response) {
                                if (response.isSuccess()) {
                                    final String[] cities = response.getData();
                                    // An empty list shows the can_not_find_city dialog instead of
                                    // an empty picker. A non-empty list opens a picker whose
                                    // choice fills the city field.
                                    if (cities.length != 0) {
                                        DialogsPack.getListDialog(getLastActivity(), cities, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                etCities.setText(cities[which]);
                                            }
                                        }).show();
                                    } else {
                                        DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.can_not_find_city)).show();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
    }

    private void clearAlert() {
        // Removes the tint that showAlert applies to the zip field's background.
        etZipCode.getBackground().clearColorFilter();
        alertView.restore();
    }

    private void showAlert() {
        // SRC_IN tints the zip field's background drawable in the alert color; clearAlert removes
        // it.
        etZipCode.getBackground()
                .setColorFilter(ContextCompat.getColor(getLastContext(), R.color.alertMessageColor), PorterDuff.Mode.SRC_IN);
        alertView.showAlert("invalid post code");
    }


    //======================================================================================
    //
    // Registration service methods
    //
    //======================================================================================


    // plain registration, with or without a city depending on the has_cities flag
    private RpcRequestBuilder<GenericResponse<User>> buildRequestBuilder
    (RegistrationBuilder.Result result) {
        // Both values stay "" when MyApplication.getInstance() returns null.
        MyApplication myApplication;
        String c4f_id = "";
        String source_campaign = "";

        if ((myApplication = MyApplication.getInstance()) != null) {
            c4f_id = myApplication.getSavedString(KEY_C4F_ID, "");
            source_campaign = myApplication.getSavedString(AdjustEventManager.KEY_AD_CAMPAIGN, "");
        }

        // For example, a saved campaign "spring" gives the source "android:spring", and an empty
        // campaign gives "android".
        String source = source_campaign.isEmpty()
                ? "android"
                : String.format("android:%s", source_campaign);

        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        // Without has_cities, register is used. With it, registerWithCity is used, which adds
        // null, null, false and the city after the image. Both pass "" in the slot after source.
        return !getResources().getBoolean(R.bool.has_cities)
                ? api.register(result.getUsername(),
                result.getPassword(),
                result.getEmail(),
                result.getDateOfBirth(),
                result.getCountry(),
                result.getZipCode(),
                result.getGender(),
                result.getSearches(),
                c4f_id, source, "",
                result.getBase64Image()
        )
                : api
                .registerWithCity(
                        result.getUsername(),
                        result.getPassword(),
                        result.getEmail(),
                        result.getDateOfBirth(),
                        result.getCountry(),
                        result.getZipCode(),
                        result.getGender(),
                        result.getSearches(),
                        c4f_id, source, "",
                        result.getBase64Image(),
                        null,
                        null,
                        false,
                        result.getCity());
    }

    /**
     * Linear scan with equalsIgnoreCase, returning at the first match. For example, "ab1" matches
     * "AB1". An empty list returns false.
     */
    public boolean containsCaseInsensitive(String s, List<String> l) {
        for (String string : l) {
            if (string.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * zip code validation
     */
    private boolean isValidInput() {
        final Boolean hasCities = getResources().getBoolean(R.bool.has_cities);

        // The single & evaluates both validators even when the first fails, so each one can mark
        // its own field in the same pass.
        boolean valid = validator
                .notEmptyValidation(etZipCode)
                & validator
                .validation(new Validator.ExtraValidator(etZipCode) {
                    @Override
                    public boolean isValid(String currentInput) {
                        // Looks the country up again from the displayed text, so a stale selection
                        // cannot be used. If no country matches, the input is invalid.
                        selectedCountry = null;
                        selectedCountry = Country.findCountryByName(etCountry.getText().toString(), countries);
                        if (selectedCountry == null) return false;
                        // With cities, the zip must be one of the country's postcodes, ignoring
                        // case, or the country_does_not_contains_zip alert is shown.
                        if (hasCities)
                            if (!containsCaseInsensitive(etZipCode.getText().toString(), Arrays.asList(selectedCountry.getPostcodes()))) {
                                alertView.showAlert(getString(R.string.country_does_not_contains_zip));
                                return false;
                            }

                        // Without cities, Country.isValidPostCodeForCountry checks the format; a
                        // failure tints the zip field and shows "invalid post code".
                        if (!hasCities && !Country.isValidPostCodeForCountry(etZipCode.getText().toString(), selectedCountry)) {
                            showAlert();
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
        // The city must be non-empty only when has_cities is set; otherwise this step leaves valid
        // unchanged.
        valid &= hasCities ? validator.notEmptyValidation(etCities) : true;
        return valid;
    }

    private void completeRegistration() {
        final Boolean hasCities = getResources().getBoolean(R.bool.has_cities);

        // isValidInput must run first, because it sets selectedCountry, which is read here. The
        // country code is stored lowercased, for example "DE" becomes "de".
        if (isValidInput()) {
            RegistrationBuilder.getInstance()
                    .setCountry(selectedCountry.getCode().toLowerCase())
                    .setZipCode(etZipCode.getText().toString());

            if (hasCities)
                RegistrationBuilder.getInstance().setCity(etCities.getText().toString());

            // The builder's social flag decides between the social endpoint and the plain
            // endpoint.
            if (RegistrationBuilder.getInstance().isSocialUser())
                socialRegistration();
            else
                simpleRegistration();
        }
    }

    /**
     * Sends the social token and provider with the collected profile fields. On success, the
     * user's hash is stored as its password and the user type is set to User.USER_TYPE_FB before
     * login continues. On failure, the alert shows the message for the response id.
     */
    private void socialRegistration() {
        MyApplication myApplication;
        String c4fId = "";
        String source_campaign = "";
        if ((myApplication = MyApplication.getInstance()) != null) {
            c4fId = myApplication.getSavedString(KEY_C4F_ID, "");
            source_campaign = myApplication.getSavedString(AdjustEventManager.KEY_AD_CAMPAIGN, "");
        }

        // Same source rule as in buildRequestBuilder: "android", or "android:" followed by the
        // saved campaign.
        String source = source_campaign.isEmpty()
                ? "android"
                : String.format("android:%s", source_campaign);


        RegistrationBuilder.Result result = RegistrationBuilder.getInstance().build();
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();

        // The city is sent only when has_cities is set. Otherwise it stays "". The c4f id is
        // passed separately as c4fId.
        String city = "";

        if (getResources().getBoolean(R.bool.has_cities)) city = result.getCity();

        RpcRequestBuilder<GenericResponse<User>> request = api
                .socialRegister(result.getSocialToken(),
                        result.getSocialProvider(),
                        result.getUsername(),
                        result.getDateOfBirth(),
                        result.getGender(),
                        result.getSearches(),
                        result.getCountry(),
                        result.getZipCode(),
                        result.getBase64Image(),
                        result.getEmail(), false, city, source, c4fId
                );
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();

        VolleyRpcSingleton.getInstance()
                .buildRequestAndAddToQueue(getLastContext(),
                        type,
                        request,
                        new Response.Listener<GenericResponse<User>>() {
                            @Override
                            public void onResponse(GenericResponse<User> response) {
                                if (response.isSuccess()) {
                                    User user = response.getData();
                                    user.setPassword(user.getHash());
                                    user.setUserType(User.USER_TYPE_FB);

                                    afterSuccessfulSocialLogin(user);
                                } else {
                                    alertView.showAlert(ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
    }

    /**
     * Signs the user in through MyApplication before starting ProfileActivity, passes
     * KEY_NEED_TO_REFRESH_SESSION as false, and applies a fade transition.
     */
    private void startProfileActivity(User user) {
        MyApplication.getInstance().signInUser(user);
        Intent intent = new Intent(getLastActivity(), ProfileActivity.class);
        intent.putExtra("KEY_NEED_TO_REFRESH_SESSION", false);
        startActivity(intent);
        getLastActivity()
                .overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Records the registration under "Facebook" with the user's id, opens the profile, broadcasts
     * an intent whose action is AuthorizeActivity's canonical class name, then finishes the
     * current activity.
     */
    private void afterSuccessfulSocialLogin(User user) {
        EventManager.getInstance(getContext()).completedRegistrationEvent("Facebook", user.getUserId());
        startProfileActivity(user);
        Intent local = new Intent(AuthorizeActivity.class.getCanonicalName());
        getLastContext().sendBroadcast(local);
        getLastActivity().finish();

    }

    /**
     * Opens the profile and finishes the current activity, without the event or the broadcast that
     * follow a social login.
     */
    private void afterSuccessfulLogin(User user) {
        startProfileActivity(user);
        getLastActivity().finish();
    }

    /**
     * Builds the request through buildRequestBuilder, so has_cities selects the endpoint.
     */
    private void simpleRegistration() {
        RegistrationBuilder.Result result = RegistrationBuilder
                .getInstance()
                .build();
        RpcRequestBuilder<GenericResponse<User>> request = buildRequestBuilder(result);
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();

        VolleyRpcSingleton.getInstance()
                .buildRequestAndAddToQueue(getLastActivity(),
                        type,
                        request,
                        new Response.Listener<GenericResponse<User>>() {
                            @Override
                            public void onResponse(GenericResponse<User> response) {
                                // On success, records the registration under "E-Mail" with id -1
                                // and shows the completion message. The cast requires the host
                                // activity to be an AuthorizeActivity.
                                if (response.isSuccess()) {
                                    EventManager.getInstance(getContext()).completedRegistrationEvent("E-Mail", -1);
                                    SuccessTextFragment.draw((AuthorizeActivity) getLastActivity(), R.string.registration_complete_message);

                                } else if (response.getId() == ErrorsFactory.ErrorRegisterPostcodeUnknown || response.getId() == ErrorsFactory.ErrorRegisterPostcodeLength) {
                                    showAlert();
                                } else {
                                    alertView.showAlert(ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
    }


    //======================================================================================
    //
    // Animations methods
    //
    //======================================================================================

    @Override
    protected void onSharedElementEnd(List<String> sharedElementNames,
                                      List<View> sharedElements,
                                      List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
        // Once the shared-element transition ends, runs an alpha animation on the containers of
        // the country and zip fields.
        AnimationsUtils
                .getInstance()
                .alphaAnimation((View) etCountry.getParent(), 1000, 0)
                .start();

        AnimationsUtils
                .getInstance()
                .alphaAnimation((View) etZipCode.getParent(), 1000, 0)
                .start();
    }


    //======================================================================================
    //
    // Events callbacks and listeners
    //
    //======================================================================================

    @Override
    public void onPicked(final File pickedFile, ImagePicker.Source source) {
        // The flag is set before the conversion starts, so a tap on complete during the conversion
        // is refused. dismissAllowingStateLoss closes the picker dialog even if the fragment state
        // has already been saved.
        imageConvertionStarted = true;
        imagePickerDialogFragment.dismissAllowingStateLoss();
        // The file is decoded to a bitmap and converted asynchronously. onFinish stores the file
        // and the base64 string, marks the image as not social, and clears the flag. onError
        // clears the flag and shows the no_enough_space toast.
        ImageUtils.bitmapToBase64(BitmapFactory.decodeFile(pickedFile.getAbsolutePath()),
                new ImageUtils.DataToStringConvertListener() {
                    @Override
                    public void onFinish(String s) {
                        RegistrationBuilder
                                .getInstance()
                                .setLocalFile(pickedFile)
                                .setBase64Image(s)
                                .setSocialImage(false);
                        imageConvertionStarted = false;
                    }

                    @Override
                    public void onError() {
                        imageConvertionStarted = false;
                        Toast.makeText(getLastActivity(), R.string.no_enough_space, Toast.LENGTH_SHORT).show();
                    }
                });

        // The circular preview is loaded straight from the file, independently of the base64
        // conversion, so it can appear before that conversion finishes.
        Glide.with(getLastActivity())
                .load(pickedFile)
                .centerCrop()
                .bitmapTransform(new CropCircleTransformation(getLastActivity()))
                .crossFade(300)
                .into(ivUserImage);
    }

    /**
     * Cancelling the picker changes nothing; any image chosen earlier stays in the builder.
     */
    @Override
    public void onCancel(ImagePicker.Source source) {

    }

    /**
     * Picker errors are ignored here; a failed conversion is handled by the converter's own
     * onError.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only registered when has_cities is set. The city field is enabled only while the zip is
        // non-empty, and it is cleared on every zip change, so it never keeps a city found for an
        // earlier zip.
        etCities.setEnabled(etZipCode.getText().length() > 0);
        etCities.setText("");
    }
}
