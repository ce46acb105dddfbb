/*
 * Builds the search form: a gender spinner, country and post code fields that open pick lists, a
 * two-tab user type choice whose first tab means online, a user name field and an age range bar.
 * Countries load asynchronously from the server; when they arrive, the country and post code
 * fields are prefilled from the previous criteria or the signed-in user, and the chosen country is
 * resolved from the displayed name. Tapping the done item validates the form, builds the criteria
 * through SearchProfileDataRetriever's builder and draws a SearchResultFragment in the hosting
 * DynamicFragmentActivity. A failed country load closes the activity.
 */
package elvora.com.cracknel.fragments.main.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.SexAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.tabs.TabsHolder;
import elvora.com.cracknel.dataRetrievers.SearchProfileDataRetriever;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.models.Country;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appyvet.rangebar.RangeBar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragment extends AbstractFragment {

    public static final String TAG = "SearchFragment";


    public static final String USER_TYPE = "USER_TYPE";
    public static final String SEX = "SEX";
    public static final String POSTAL_CODE = "POSTAL_CODE";
    public static final String COUNTRY = "COUNTRY";
    public static final String TO_AGE = "TO_AGE";
    public static final String FROM_AGE = "FROM_AGE";
    public static final int SEARCH_RESULT_CODE = 2;

    private Spinner spSex;
    private EditText etCountry;
    private TabsHolder thUserType;
    private EditText etUserName;
    private EditText etZipCode;
    private RangeBar rbAge;

    /**
     * countries and countryNames stay null until the country request succeeds; countryNames is
     * derived from countries, so one list index picks the same country in both.
     */
    private List<Country> countries;
    private String[] countryNames;
    /**
     * Null until a country name is matched or picked; without it a search needs a user name, and
     * the post code picker does nothing.
     */
    private Country selectedCountry;


    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);

        setUpViews();

        fillValues();

        setHasOptionsMenu(true);

    }


    private void setUpViews() {

        spSex = findViewById(R.id.spSex);
        etCountry = findViewById(R.id.etCountry);
        thUserType = findViewById(R.id.thUserType);
        etUserName = findViewById(R.id.etUserName);
        etZipCode = findViewById(R.id.etZipCode);
        rbAge = findViewById(R.id.rbAge);

        // Starts on the first tab, which the search treats as online only;
        // initSavedSearchCriterias may switch it afterwards in fillValues.
        thUserType.setTabActivated(0);

        loadCountries();


        // Both text fields are routed to onViewClicked so that they open pick lists.
        registerClickableViews(etCountry, etZipCode);
    }



    private void loadCountries() {


        RpcRequestBuilder<GenericResponse<Country[]>> countryRequestBuilder = ((EndpointAPI)VolleyRpcSingleton.getInstance().getAPI()).getSearchCountries();

        Type typeToken = new TypeToken<GenericResponse<Country[]>>() { }.getType();

        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), typeToken, countryRequestBuilder,
                new Response.Listener<GenericResponse<Country[]>>() {
                    @Override
                    public void onResponse(GenericResponse<Country[]> response) {

                        // On success, initSavedRegionData must run before selectedCountry is
                        // looked up, because the lookup matches the name it has just written into
                        // etCountry; if that name is not in the loaded list, for example the
                        // Country.GERMAN fallback, selectedCountry stays null.
                        if (response.isSuccess()) {
                            Log.d(TAG, "onResponse: " + response.getData().length);
                            countries = new ArrayList<Country>(Arrays.asList(response.getData()));
                            countryNames = Country.getCountriesNames(countries);

                            initSavedRegionData();
                            selectedCountry = getSelectedCountryByName(etCountry.getText().toString());
                        }else {
                            // The form cannot work without a country list, so both a failed
                            // response and a network error close the hosting activity.
                            getLastActivity().finish();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getLastActivity().finish();
                    }
                });




    }

    private void fillValues() {

        // fill dynamic data
        SexAdapter spAdapter = new SexAdapter(getLastContext(), Gender.values());
        spAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        // The adapter is built from Gender.values(), so a spinner position equals a Gender
        // ordinal, which prepareDataRetriever relies on when reading the selection.
        spSex.setAdapter(spAdapter);

        // try to set saved search criterias
        initSavedSearchCriterias();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Navigation happens only when validation passes; an invalid form shows a toast and stays
        // here, and the item is always passed on to the parent.
        if (item.getItemId() == R.id.ationDone) {
            if (prepareDataRetriever()) {
                drawSearchResultsFragment();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void drawSearchResultsFragment() {

        ((DynamicFragmentActivity) getLastActivity()).overrideFragmentAnimations(
                R.anim.activity_slide_in_from_right,
                R.anim.activity_slide_out_to_left,
                R.anim.activity_slide_in_from_left,
                R.anim.activity_slide_out_to_right);

        // A failure while drawing the results fragment is only printed, leaving the user on the
        // form.
        try {
            ((DynamicFragmentActivity) getLastActivity()).drawFragment(
                    SearchResultFragment.newInstance(), "SearchResultFragment", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Initialize SearchCriterias based on user input,
     *
     * @return true if the input was valid and the criterias were built.
     */
    private boolean prepareDataRetriever() {

        // A non-empty user name skips the region checks, so country and post code are optional
        // then; with no name, a country must be chosen and the post code must be valid for it. For
        // example, an empty name with no country shows enter_country and returns false.
        String userName = etUserName.getText().toString();
        String postCode = etZipCode.getText().toString();

        // check if we do not search by user name
        if (userName.length() == 0) {

            if (selectedCountry == null) {
                Toast.makeText(getLastContext(), R.string.enter_country, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (!Country.isValidPostCodeForCountry(postCode, selectedCountry)) {
                    Toast.makeText(getLastContext(), R.string.enter_valid_postal_code, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // prepare search criterias
        SearchProfileDataRetriever.getBuilder()
                .setAgeFrom(Integer.parseInt(rbAge.getLeftPinValue()))
                .setAgeTo(Integer.parseInt(rbAge.getRightPinValue()))
                .setCountry(selectedCountry != null ? selectedCountry.getCode() : "")
                .setGender(Gender.values()[spSex.getSelectedItemPosition()].label.getLabel())
                .setOnline(thUserType.getCurrentItem() == 0)
                .setPostcode(postCode)
                .setUserName(userName)
                .build();

        // Reaching here means the criteria were built: age pins parsed from their text, so pins 25
        // and 40 give ages 25 to 40, an empty country code when none is chosen, and online true
        // only for the first tab.
        return true;
    }


    /**
     * Finds index of the searches, which indicates user's gender label.
     *
     * @param searches - searches label string
     */
    private int findSearchesId(String searches) {
        // Maps a gender label to its Gender index, or -1 when findGenderByLabel gives null; the
        // result is used directly as a spinner position.
        Gender g = Gender.findGenderByLabel(searches);
        return g != null ? g.index : -1;
    }


    /**
     * Tries to init search criterias from {@link SearchProfileDataRetriever
     * SearchProfileDataRetriever.getInstance()}
     */
    private void initSavedSearchCriterias() {

        int searchesId = findSearchesId(MyApplication.getInstance().getSignedInUser().getSearches());
        int ageFrom = SearchProfileDataRetriever.getInstance().getAgeFrom();
        int ageTo = SearchProfileDataRetriever.getInstance().getAgeTo();
        // Tab 0 stands for online, mirroring setOnline(currentItem == 0) in prepareDataRetriever.
        int filterType = SearchProfileDataRetriever.getInstance().isOnline() ? 0 : 1;

        // A searches label that matches no gender selects BOTH, as findGenderByLabel never
        // returns null.
        spSex.setSelection(searchesId);
        // Stored ages are applied only inside the bar's 18 to 99 span; a stored range of 16 to 30,
        // for example, is ignored and the bar keeps its own pins.
        if (ageFrom >= 18 && ageTo <= 99) {
            rbAge.setRangePinsByValue(ageFrom, ageTo);
        }
        thUserType.setTabActivated(filterType);
    }

    /**
     * Tries to init the country and postal code from {@link SearchProfileDataRetriever
     * SearchProfileDataRetriever.getInstance()}, falling back to the signed in user's data.
     */
    private void initSavedRegionData() {

        User signedInUser = MyApplication.getInstance().getSignedInUser();
        Country country = Country.findCountryByCode(SearchProfileDataRetriever.getInstance().getCountry(), countries);
        String postCode = SearchProfileDataRetriever.getInstance().getPostcode();

        // Country lookup order is the saved criteria code, then the user's country as text, then
        // the Country.GERMAN constant, so country is not null below.
        country = country == null ? Country.findCountryByCode(signedInUser.getCountry()+"", countries) : country;
        country = country == null ? Country.GERMAN : country;

        String countryName = country.getName();
        // A null saved postcode falls back to the user's, and to an empty field if that is null
        // too.
        postCode = postCode == null ? (signedInUser.getPostcode() != null ? signedInUser.getPostcode() : "") : postCode;

        etCountry.setText(countryName);
        etZipCode.setText(postCode);
    }


    @Override
    public void onViewClicked(View vClicked) {

        switch (vClicked.getId()) {

            case R.id.etCountry:

                DialogsPack.getListDialog(getLastActivity(), countryNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a country clears the post code, since post codes are chosen from
                        // the selected country's own list.
                        selectedCountry = countries.get(which);
                        etCountry.setText(countryNames[which]);

                        etZipCode.setText("");
                    }
                }).show();


                break;

            case R.id.etZipCode:

                // Without a selected country there is no post code list to show, so the tap is
                // ignored.
                if (selectedCountry == null) {
                    break;
                }

                final String[] postCodes = selectedCountry.getPostcodes();

                DialogsPack.getListDialog(getLastActivity(), postCodes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        etZipCode.setText(postCodes[which]);
                    }
                }).show();
                break;
        }

    }

    /**
     * Exact, case-sensitive name match against the loaded list; returns null when no name matches.
     */
    private Country getSelectedCountryByName(String selectedCountryString) {
        for(Country country : countries) {
            if(country.getName().equals(selectedCountryString)) {
                return country;
            }
        }

        return null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}
