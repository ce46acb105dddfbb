/*
 * Entry screen of the authorization flow with two cards, sign in and register. Each card opens the
 * matching fragment through the host DynamicFragmentActivity with shared-element transitions.
 * Views are bound and registered for clicks in setupViews once the root view exists, and
 * onViewClicked routes the clicks by id. The visibility of the logo and the logo text follows
 * boolean resources. On resume the host is also cast to AuthorizeActivity, so it must be both
 * types.
 */
package elvora.com.cracknel.fragments.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.registration.RegistrationMainFragment;

public class WelcomeFragment extends AbstractFragment {
    public static final String TAG = "WelcomeFragmentTAG";

    //VIEWS
    private View cvSignIn;
    private View cvRegister;
    private ViewGroup vgApiHolder;
    private View ivLogo;
    private View ivText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained when the activity is recreated, so this fragment object
        // survives configuration changes.
        setRetainInstance(true);
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);

        setupViews();
    }

    /**
     * Установка всех View, биндинг, установка видимости View, установка ответов на нажатия
     */
    private void setupViews() {
        cvSignIn = findViewById(R.id.cvSignIn);
        cvRegister = findViewById(R.id.cvRegister);
        vgApiHolder = findViewById(R.id.vgApiHolder);
        ivLogo = findViewById(R.id.ivLogo);
        ivText = findViewById(R.id.ivText);

        // When these flags are false the images become INVISIBLE, which keeps their space in the
        // layout.
        if (!getResources().getBoolean(R.bool.show_logo_in_login)) {
            ivLogo.setVisibility(View.INVISIBLE);
        }

        if (!getResources().getBoolean(R.bool.show_logotext_in_login)) {
            ivText.setVisibility(View.INVISIBLE);
        }

        registerClickableViews(cvSignIn, cvRegister);
    }

    @Override
    protected void onFirstLaunch() {
        super.onFirstLaunch();
    }

    /**
     * Обработка всех нажатий
     *
     * @param clickedView - По чему нажатие
     */
    @Override
    protected void onViewClicked(View clickedView) {
        super.onViewClicked(clickedView);

        switch (clickedView.getId()) {
            case R.id.cvSignIn:
                signInClicked();
                break;

            case R.id.cvRegister:
                registerClicked();
                break;
        }
    }

    @Override
    public void onResume() {
        // The host must be an AuthorizeActivity; the login background is applied again on each
        // resume.
        super.onResume();
        ((AuthorizeActivity)getLastActivity()).changeBackgroundIfNeed(AuthorizeActivity.Page.login);
    }

    /**
     * Открытие окна регистрации
     */
    private void registerClicked() {
        // Only the sign-in card is shared with the registration screen.
        getDynamicFragmentActivity().drawFragment(RegistrationMainFragment.newInstance(),
                "RegistrationMain",
                true,
                Pair.create(cvSignIn, getString(R.string.login_transaction)));
    }

    /**
     * Открытие окна входа
     */
    private void signInClicked() {
        // Shares both cards with LoginFragment, each under its own transition name, and uses
        // LoginFragment.TAG as the fragment tag.
        getDynamicFragmentActivity().drawFragment(LoginFragment.newInstance(),
                LoginFragment.TAG,
                true,
                Pair.create(cvRegister, getString(R.string.register_transaction)),
                Pair.create(cvSignIn, getString(R.string.login_transaction)));

    }

    //Приведение активити к динамическому виду
    private DynamicFragmentActivity getDynamicFragmentActivity() {
        // Throws ClassCastException if the host is not a DynamicFragmentActivity.
        return ((DynamicFragmentActivity) getLastActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome;
    }
}
