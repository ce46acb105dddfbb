/*
 * Shows and edits the signed-in user's profile: a header image over a blurred copy of it, coins,
 * image count, and info rows for about text, looking-for, interests, searching subject, marital
 * status, birthday and locale. onRootViewCreated caches the user from getUser, finds the views and
 * fills them once. Later changes arrive either as broadcasts handled by broadcastRegistrator or as
 * the server's answer to updateProfileInfo. Every edit path sends all profile fields at once,
 * copying unchanged values from the cached user and putting the edited value in its slot. On
 * success the returned user is stored in MyApplication and the info rows are rebound.
 */
package elvora.com.cracknel.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.PaymentsActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.adapters.MyTagsAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.other.OnDateSetListenerMillis;
import elvora.com.cracknel.custom.viewGroups.FlowListView;
import elvora.com.cracknel.custom.views.BlurBackgroundView;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.dialogs.AboutEditDialog;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.EditLookingForDialog;
import elvora.com.cracknel.dialogs.EditMaritalStatusDialog;
import elvora.com.cracknel.dialogs.EditSearchingSubjectDialog;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.main.interests.InterestsCategoriesFragment;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.Label;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.containers.InterestsContainer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

public class ProfileFragment extends AbstractFragment implements AppBarLayout.OnOffsetChangedListener, MyTagsAdapter.DeleteClickedListener {
    public static final int PAYMENT_RESULT_CODE = 1;
    /**
     * Request code passed when opening the interests screen; onActivityResult here only forwards
     * to the superclass and does not branch on it.
     */
    public static final int INTERESTS_ACTIVITY_REQUEST_CODE = 14;

    public static final String TAG = "ProfileFragment";
    public static final String KEY_SELECTED_INTERESTS = "KEY_SELECTED_INTERESTS";


    /**
     * The four ACTION_ strings are the broadcast actions registered in onCreate and dispatched in
     * broadcastRegistrator.onReceive.
     */
    public static final String ACTION_UPDATE_INTERESTS = "ACTION_UPDATE_INTERESTS";
    public static final String ACTION_PROFILE_IMAGE_UPDATED = "ACTION_PROFILE_IMAGE_UPDATED";
    public static final String ACTION_IMAGE_COUNT_CHANGED = "ACTION_IMAGE_COUNT_CHANGED";
    public static final String ACTION_COINS_UPDATED = "ACTION_COINS_UPDATED";

    /**
     * Request codes for the payments and gallery screens opened from onViewClicked.
     */
    private static final int PAYMENTS_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;


    private GlideImageView ivUserImage = null;
    private BlurBackgroundView blurBackgroundView = null;
    private AppBarLayout appBarLayout = null;

    private TextView tvUsername = null;
    private TextView tvUserAge = null;
    private TextView tvCoins = null;
    protected TextView tvAbout = null;
    protected TextView tvLookingFor = null;
    protected TextView tvSearchingSubject = null;
    protected TextView tvMaritalStatus = null;
    protected TextView tvLocale = null;
    protected TextView tvDateOfBirth = null;
    protected TextView tvImagesCount = null;
    protected FlowListView flowListView = null;

    /**
     * Option lists handed to the searching-subject and marital-status edit dialogs; each is
     * replaced whole by the response of its own load request.
     */
    private Label[] allSearching = null;
    private Label[] allMaritalStatuses = null;


    /**
     * Starts at 0, the fully expanded offset, so a first callback with offset 0 skips the alpha
     * update.
     */
    private int lastVerticalOffset = 0;

    /**
     * Cached user that every row and edit request reads from; it is replaced by onRootViewCreated,
     * refreshUser and refresh.
     */
    protected User user = null;
    /**
     * Static, so it is shared by all instances and holds whichever user the most recently created
     * root view showed.
     */
    public static User lastShownUser;


    /**
     * True only when the app bar offset is exactly 0, meaning fully expanded.
     */
    private boolean isExpanded;


    private BroadcastRegistrator broadcastRegistrator = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before the switch so each handler works with the user as MyApplication holds it
            // when the broadcast arrives, whatever the action.
            refreshUser();
            String action = intent.getAction();
            switch (action) {
                case ACTION_COINS_UPDATED:
                    onCoinsUpdated();
                    break;

                case ACTION_IMAGE_COUNT_CHANGED:
                    onImageCountChanged();
                    break;

                case ACTION_PROFILE_IMAGE_UPDATED:
                    onProfileImageUpdated();
                    break;

                case ACTION_UPDATE_INTERESTS:
                    // Sends the interests held by InterestsContainer.getInstance() together with
                    // the other fields taken from the cached user; the screen is only rebound
                    // later, from the server response.
                    updateProfileInfo(UserCompat.getFlirtText(user),
                            InterestsContainer.getInstance().toString(),
                            user.getSearches(),
                            user.getBirthdate(),
                            user.getMaritalStatus().getLabel(),
                            user.getSearching().getLabel());
                    break;
            }
        }
    };

    /**
     * Sends one full profile update and, on a successful response, makes the returned user
     * current. Callers must pass every field, including unchanged ones, because the request
     * carries all six values.
     */
    private void updateProfileInfo(String flirtText, String interests, String searches, String yyyyDashMMDashdd, String maritalStatusLabel, String searchingLabel) {
        // The endpoint takes searches before interests, which is the reverse of this method's
        // parameter order, so callers follow this method's order, not the endpoint's.
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).updateProfileInfo(
                flirtText,
                searches,
                interests,
                yyyyDashMMDashdd,
                maritalStatusLabel,
                searchingLabel);
        // Gson needs a TypeToken subclass to keep the generic GenericResponse<User> type at
        // runtime; a plain class literal would lose the User parameter.
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();

        Response.Listener<GenericResponse<User>> listener = new Response.Listener<GenericResponse<User>>() {
            @Override
            public void onResponse(GenericResponse<User> response) {
                // An unsuccessful response, like a network error, leaves the stored user and all
                // views unchanged.
                if (response.isSuccess()) {
                    MyApplication.getInstance().updateSignedInUser(response.getData());

                    // refreshUser must come first, so initProfileInfoViews reads the user that
                    // MyApplication now holds rather than the old cached one.
                    refreshUser();
                    initProfileInfoViews();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        // Profile updates go through checkSessionBuildRequestAndAddToQueue, while the label
        // lookups below use buildRequestAndAddToQueue.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), type, request, listener, errorListener);
    }

    private void onImageCountChanged() {
        tvImagesCount.setText(UserCompat.getImagesCount(user));
    }

    private void onProfileImageUpdated() {
        appBarLayout.setExpanded(true, true);
        setupProfileImage();
        refreshMenuFragment();
    }

    private void refreshUser() {
        user = getUser();
    }

    /**
     * Broadcasts are registered in onCreate, before the views exist, so tvCoins can still be null
     * here until setupHeaderViews has run.
     */
    protected void onCoinsUpdated() {
        if (tvCoins != null && user != null)
            tvCoins.setText(UserCompat.getCoin(user));
    }


    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * user must be set before setupViews, which reads the image count and coins from it.
     * setupViews must run before initViews, which writes into the views it finds.
     */
    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        user = getUser();
        lastShownUser = user;
        setupViews();
        initViews();
    }

    /**
     * onRootViewCreated and refreshUser both go through this method, so an override changes which
     * user is shown; refresh() reads the signed-in user directly instead.
     */
    protected User getUser() {
        return MyApplication.getInstance().getSignedInUser();
    }

    private void initViews() {
        // The full URL is built from the path of the user's main image and loaded twice: blurred
        // into the background and sharp into the header image.
        String imageDataFullUrl = UserCompat.getImageDataFullUrl(UserCompat.getUserMainImage(user).getPath());
        blurBackgroundView.setBlurBackground(imageDataFullUrl);
        ivUserImage.loadImageFromUrl(imageDataFullUrl);

        tvUsername.setText(user.getUsername());
        tvUserAge.setText(getString(R.string.age_template, UserCompat.getAge(user)));
        initProfileInfoViews();
        initExtendedTags();
        setupProfileImage();
        // The label lists arrive asynchronously. Until they do, or if a request fails,
        // allSearching and allMaritalStatuses stay null, and the edit dialogs receive null.
        loadAllSearching();
        loadMaritalStatus();
    }

    /**
     * Fetches the searching-subject options; a failure is ignored and leaves allSearching as it
     * was.
     */
    private void loadAllSearching() {
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getAllSearching();
        Type type = new TypeToken<Label[]>() {
        }.getType();
        Response.Listener<Label[]> listener = new Response.Listener<Label[]>() {
            @Override
            public void onResponse(Label[] response) {
                allSearching = response;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), type, request, listener, errorListener);
    }

    /**
     * Same pattern as loadAllSearching, for marital-status options.
     */
    private void loadMaritalStatus() {
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getAllMaritalStatus();
        Type type = new TypeToken<Label[]>() {
        }.getType();
        Response.Listener<Label[]> listener = new Response.Listener<Label[]>() {
            @Override
            public void onResponse(Label[] response) {
                allMaritalStatuses = response;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), type, request, listener, errorListener);
    }

    /**
     * The extended_profile boolean resource decides the layout: when true, interests become
     * deletable tags and the subject and marital rows are filled; when false, those three rows are
     * hidden.
     */
    protected void initExtendedTags() {
        // This log line reads the array length, so user.getInterests() must be non-null even when
        // the extended profile is off.
        Log.d(TAG, "initExtendedTags: " + user.getInterests().length);
        if (getResources().getBoolean(R.bool.extended_profile)) {
            flowListView = findViewById(R.id.flowListView);
            // The fragment passes itself as the adapter's delete listener, so tag deletions come
            // back through onDeleteClicked; a new adapter is built on every call.
            flowListView.setAdapter(new MyTagsAdapter(this, user.getInterests()));

            tvSearchingSubject.setText(UserCompat.getSearchSubject(user));
            tvMaritalStatus.setText(UserCompat.getMaritalStatus(user));
        } else {
            findViewById(R.id.feedInterests).setVisibility(View.GONE);
            findViewById(R.id.feedMaritalStatus).setVisibility(View.GONE);
            findViewById(R.id.feedSearchingSubject).setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the rows that an edit can change. It also ends in initExtendedTags, so a successful
     * update refreshes the tags and labels too.
     */
    private void initProfileInfoViews() {
        tvLookingFor.setText(UserCompat.getSearches(user).getText(getLastContext()));
        tvAbout.setText(UserCompat.getFlirtText(user));
        tvDateOfBirth.setText(user.getBirthdate());
        // The locale row combines the post code with the country name in upper case through the
        // locale_template string.
        tvLocale.setText(getString(R.string.locale_template, UserCompat.getPostCode(user), user.getCountryName().toUpperCase()));
        tvUserAge.setText(getString(R.string.age_template, UserCompat.getAge(user)));

        initExtendedTags();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is live from onCreate until onDestroy, longer than the view, which is why
        // handlers can run while view fields are still null.
        broadcastRegistrator.register(getLastContext(), ACTION_COINS_UPDATED,
                ACTION_PROFILE_IMAGE_UPDATED,
                ACTION_IMAGE_COUNT_CHANGED,
                ACTION_UPDATE_INTERESTS);
    }

    @Override
    public void onDestroy() {
        broadcastRegistrator.unregister(getLastContext());
        super.onDestroy();
    }

    /**
     * Protected so a subclass can bind a different header; the gallery and coins wrappers are
     * routed to onViewClicked through registerClickableViews.
     */
    protected void setupHeaderViews() {
        tvCoins = findViewById(R.id.tvCoins);
        tvCoins.setText(UserCompat.getCoin(user));
        registerClickableViews(findViewById(R.id.llGallery), findViewById(R.id.llCoinsWrapper));
    }

    private void setupProfileImage() {
        String imageDataFullUrl = UserCompat.getImageDataFullUrl(UserCompat.getUserMainImage(user).getPath());
        blurBackgroundView.setBlurBackground(imageDataFullUrl);
        ivUserImage.loadImageFromUrl(imageDataFullUrl);
    }

    /**
     * Finds every view once and fills the fields that need no network; all view fields stay null
     * until this runs.
     */
    private void setupViews() {
        appBarLayout = findViewById(R.id.appBarLayout);
        ivUserImage = findViewById(R.id.ivUserImage);
        blurBackgroundView = findViewById(R.id.blurBackgroundView);

        tvUsername = findViewById(R.id.tvUserName);
        tvUserAge = findViewById(R.id.tvUserAge);
        tvLookingFor = findViewById(R.id.tvLookingFor);
        tvAbout = findViewById(R.id.tvAbout);
        tvSearchingSubject = findViewById(R.id.tvSearchingSubject);
        tvMaritalStatus = findViewById(R.id.tvMaritalStatus);
        tvLocale = findViewById(R.id.tvLocale);
        tvDateOfBirth = findViewById(R.id.tvDateOfBirth);
        tvImagesCount = findViewById(R.id.tvImagesCount);

        tvImagesCount.setText(UserCompat.getImagesCount(user));

        appBarLayout.addOnOffsetChangedListener(this);

        // The header image height is 70 percent of the screen height, for example 2000 px tall
        // gives 1400 px; requestLayout applies the changed params.
        ivUserImage.getLayoutParams().height = (int) (MyApplication.getInstance().getScreenSize().y * 0.7f);
        ivUserImage.requestLayout();

        setupHeaderViews();
        setupInfoViews();
    }

    /**
     * Tints each info row's icon and makes the row clickable.
     */
    protected void setupInfoViews() {
        View[] viewsToColorFilter = new View[]{
                findViewById(R.id.feedAbout),
                findViewById(R.id.feedInterests),
                findViewById(R.id.feedLookingFor),
                findViewById(R.id.feedSearchingSubject),
                findViewById(R.id.feedMaritalStatus),
                findViewById(R.id.feedBirthday),
                findViewById(R.id.feedLocale)
        };

        for (View view : viewsToColorFilter) {
            // Layout rule: every feed row must be a ViewGroup whose first child is an ImageView,
            // or this cast throws.
            ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
            int iconColor = ContextCompat.getColor(getLastContext(), R.color.profile_info_icon_color);
            imageView.setColorFilter(iconColor);
        }

        // feedBirthday and feedLocale are registered too, but onViewClicked has no case for them,
        // so tapping them does nothing.
        registerClickableViews(viewsToColorFilter);
    }

    /**
     * AppBarLayout reports 0 when fully expanded and a negative offset as it collapses. Example:
     * height 1000 and offset -250 give total 750 and alpha 0.75, so the image shows at 0.75 and
     * the blur at 0.25. At -1000 the image is transparent and the blur fully opaque.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (lastVerticalOffset != verticalOffset) {
            float total = appBarLayout.getHeight() + verticalOffset;
            float alpha = total / appBarLayout.getHeight();

            blurBackgroundView.setAlpha(1 - alpha);
            ivUserImage.setAlpha(alpha);
            lastVerticalOffset = verticalOffset;
        }
        isExpanded = verticalOffset == 0;
    }

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);
        // The gallery opens even offline; every other action needs a network connection first.
        if (v.getId() == R.id.llGallery) {
            DynamicInitialFragmentActivity.startMeForResult(ProfileFragment.this, GALLERY_REQUEST_CODE, GalleryFragment.class, "GalleryFragment");
        } else if (MyApplication.getInstance().isConnectedToNetwork()) {
            switch (v.getId()) {
                case R.id.llCoinsWrapper:
                    PaymentsActivity.startMeForResult(ProfileFragment.this, PAYMENTS_REQUEST_CODE);
                    break;

                case R.id.feedAbout:
                    showAboutEditDialog();
                    break;

                case R.id.feedLookingFor:
                    showChangeLookingForDialog();
                    break;

                case R.id.feedInterests:
                    goToInterests();
                    break;

                case R.id.feedSearchingSubject:
                    showChangeSearchingSubjectDialog();
                    break;

                case R.id.feedMaritalStatus:
                    showChangeMaritalStatusDialog();
                    break;
            }
        } else {
            // Offline taps on any view other than the gallery end here, including taps that have
            // no case above.
            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
        }
    }

    /**
     * Opens a date picker preset to the stored birthdate and, on pick, sends it as yyyy-MM-dd with
     * the other fields unchanged.
     */
    private void showChangeBirthdayDialog() {
        OnDateSetListenerMillis onDateSetListener = new OnDateSetListenerMillis() {
            @Override
            protected void onDateSet(DatePickerDialog view, long millis) {
                // The picked time in milliseconds is formatted back to the same yyyy-MM-dd pattern
                // that is used to parse the stored birthdate.
                String yyyyDashMMDashdd = TimeFormatingTools.convertToString(millis, "yyyy-MM-dd");
                InterestsContainer interestsContainer = InterestsContainer.newInstance();
                interestsContainer.addAll(user.getInterests());
                updateProfileInfo(UserCompat.getFlirtText(user),
                        interestsContainer.toString(),
                        user.getSearches(),
                        yyyyDashMMDashdd,
                        user.getMaritalStatus().getLabel(),
                        user.getSearching().getLabel());
            }
        };


        Calendar calendar = Calendar.getInstance();
        // The stored birthdate must parse with the yyyy-MM-dd pattern, since the result is set
        // straight into the calendar.
        Date date = TimeFormatingTools.convertStringToDate(user.getBirthdate(), "yyyy-MM-dd");
        calendar.setTime(date);

        // Year, month and day are passed as Calendar returns them, with month counted from zero.
        DatePickerDialog dpd = DatePickerDialog.newInstance(onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The latest selectable date is today with the year lowered by 18, so only users aged 18
        // or more can be chosen.
        Calendar maximumDate = Calendar.getInstance();
        maximumDate.set(Calendar.YEAR, maximumDate.get(Calendar.YEAR) - 18);
        dpd.setMaxDate(maximumDate);
        // Showing a dialog on a finishing activity can fail, so the picker is skipped in that
        // case.
        if (!getLastActivity().isFinishing())
            dpd.show(getLastActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    private void showChangeMaritalStatusDialog() {
        // On confirm, the chosen label replaces only the marital-status slot of the full update;
        // interests are rebuilt from the cached user.
        EditMaritalStatusDialog.newInstance(user.getMaritalStatus().getLabel(), allMaritalStatuses, new OnActionDoneListener() {
            @Override
            public void onActionDone(String value) {
                InterestsContainer interestsContainer = InterestsContainer.newInstance();
                interestsContainer.addAll(user.getInterests());

                updateProfileInfo(UserCompat.getFlirtText(user),
                        interestsContainer.toString(),
                        user.getSearches(),
                        user.getBirthdate(),
                        value,
                        user.getSearching().getLabel());

            }
        }).show(getFragmentManager(), "TAG", user.getUsername());
    }

    private void showChangeSearchingSubjectDialog() {
        // Same flow as the marital-status dialog, with the chosen value going into the
        // searching-label slot.
        EditSearchingSubjectDialog.newInstance(user.getSearching().getLabel(), allSearching, new OnActionDoneListener() {
            @Override
            public void onActionDone(String value) {
                InterestsContainer interestsContainer = InterestsContainer.newInstance();
                interestsContainer.addAll(user.getInterests());

                updateProfileInfo(UserCompat.getFlirtText(user),
                        interestsContainer.toString(),
                        user.getSearches(),
                        user.getBirthdate(),
                        user.getMaritalStatus().getLabel(),
                        value);
            }
        }).show(getFragmentManager(), "TAG", user.getUsername());

    }

    private void showChangeLookingForDialog() {
        // The chosen value replaces the searches slot; this dialog needs no preloaded option list.
        EditLookingForDialog.newInstance(user.getSearches(), new OnActionDoneListener() {
            @Override
            public void onActionDone(String value) {
                InterestsContainer interestsContainer = InterestsContainer.newInstance();
                interestsContainer.addAll(user.getInterests());
                updateProfileInfo(UserCompat.getFlirtText(user),
                        interestsContainer.toString(),
                        value,
                        user.getBirthdate(),
                        user.getMaritalStatus().getLabel(),
                        user.getSearching().getLabel());
            }
        }).show(getFragmentManager(), "TAG", user.getUsername());
    }

    private void goToInterests() {
        DynamicInitialFragmentActivity.startMeForResult(ProfileFragment.this, INTERESTS_ACTIVITY_REQUEST_CODE, InterestsCategoriesFragment.class, "TAG");
    }

    /**
     * The dialog starts from the text currently shown in tvAbout rather than from the user object.
     */
    private void showAboutEditDialog() {
        AboutEditDialog.newInstance(tvAbout.getText().toString(), new OnActionDoneListener() {
            @Override
            public void onActionDone(String value) {
                InterestsContainer interestsContainer = InterestsContainer.newInstance();
                interestsContainer.addAll(user.getInterests());

                updateProfileInfo(value,
                        interestsContainer.toString(),
                        user.getSearches(),
                        user.getBirthdate(),
                        user.getMaritalStatus() != null ? user.getMaritalStatus().getLabel() : "",
                        user.getSearching() != null ? user.getSearching().getLabel() : "");
            }
        }).show(getFragmentManager(), "TAG", getString(R.string.about_me));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }


    @Override
    public String getTitle() {
        return getString(R.string.profile);
    }


    @Override
    protected void onFirstLaunch() {
        super.onFirstLaunch();
    }


    /**
     * Only a ProfileActivity host has a menu fragment to refresh; other hosts are skipped.
     */
    private void refreshMenuFragment() {
        if (getLastActivity() instanceof ProfileActivity)
            ((ProfileActivity) getLastActivity()).getMenuFragment().initViews();
    }

    /**
     * Re-reads the signed-in user and updates the header parts: image count, coins, image and
     * menu, not the info rows.
     */
    @Override
    public void refresh() {
        user = MyApplication.getInstance().getSignedInUser();
        tvImagesCount.setText(UserCompat.getImagesCount(user));
        tvCoins.setText(UserCompat.getCoin(user));
        setupProfileImage();
        refreshMenuFragment();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A container is built from every tag except the one at position via getAllExcept; the request
     * then sends the interests string taken from InterestsContainer.getInstance().
     */
    @Override
    public void onDeleteClicked(int position) {
        MyTagsAdapter adapter = (MyTagsAdapter) flowListView.getAdapter();
        InterestsContainer interestsContainer = InterestsContainer.newInstance();
        interestsContainer.addAll(adapter.getAllExcept(position));
        updateProfileInfo(UserCompat.getFlirtText(user),
                InterestsContainer.getInstance().toString(),
                user.getSearches(),
                user.getBirthdate(),
                user.getMaritalStatus().getLabel(),
                user.getSearching().getLabel());
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}
