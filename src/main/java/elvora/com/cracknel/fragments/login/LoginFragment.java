/*
 * Signs a user in on the authorization screen, either by email and an MD5-hashed password or by a
 * Google or Facebook token that is exchanged with the server through VolleyRpcSingleton. onCreate
 * prepares the validator and, when Google is enabled, the Google client; onRootViewCreated binds
 * the views and routes their clicks through onViewClicked. Social SDK results come back via
 * onActivityResult or the Facebook callback, and both social paths end in callSocialLoginService.
 * Every successful server login goes through afterSuccessfulLogin, which saves the user and
 * replaces the task with ProfileActivity. The host activity is cast both to AuthorizeActivity and
 * to DynamicFragmentActivity, so it must be both.
 */
package elvora.com.cracknel.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.registration.ForgetPasswordFragment;
import elvora.com.cracknel.fragments.registration.RegistrationMainFragment;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.helpers.RequestParamsHelper;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.helpers.authManagers.FacebookAuthManager;
import elvora.com.cracknel.helpers.eventManagers.AdjustEventManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

public class LoginFragment extends AbstractFragment {
    /**
     * Log tag, also used by WelcomeFragment as the fragment tag when it shows this screen.
     */
    public static final String TAG = "LoginFragment";

    // Код запроса выбора языка.
    public static final int LANGUAGE_SELECTION_REQUEST_CODE = 63;

    /**
     * Request code for the Google sign-in intent started in loginWithGoogle; onActivityResult
     * matches on it, so it must stay distinct from LANGUAGE_SELECTION_REQUEST_CODE.
     */
    public static final int RC_GOOGLE_SIGN_IN = 5000;

    //Google Auth Client
    private GoogleSignInClient googleSignInClient;

    //VIEWS
    private View cvSignIn = null;
    /**
     * Container of the social buttons, passed as a shared element when registration is opened.
     */
    private ViewGroup vgSocialButtonsHolder = null;
    /**
     * Email and password fields; showAlert tints their backgrounds and clearAlert removes the
     * tint.
     */
    private EditText etEmail = null;
    private EditText etPassword = null;
    /**
     * Common message area for server errors; it is restored before each email sign-in attempt.
     */
    private AlertView alertView = null;

    /**
     * Created in onCreate, so it is set by the time signIn can be clicked.
     */
    private Validator validator = null;
    private View facebookButton = null;
    private SignInButton googleButton = null;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        validator = Validator.newInstance(getLastContext());

        // The Google client is built only when disabled_google is false; otherwise
        // googleSignInClient stays null. The options ask for the email and an ID token for the id
        // in google_login_app_id, and handleGoogleSignInResult later sends that token to the
        // server.
        if (!getResources().getBoolean(R.bool.disabled_google)) {

            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getContext().getResources().getString(R.string.google_login_app_id))
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        }
    }

    /**
     * Обрабатывает результаты входа через Google, Facebook SDK и выбора языка.
     *
     * @param requestCode - Код запроса
     * @param resultCode  - Код результата
     * @param data        - Данные с результатом
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are parsed here. After that, every result, Google's included, is also
        // passed to FacebookAuthManager. A successful language-selection result recreates the
        // activity so that it is rebuilt with the new language.
        if (requestCode == RC_GOOGLE_SIGN_IN){
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }

        // Если результат получен от Facebook SDK ...
        FacebookAuthManager.getInstance().handleActivityResult(requestCode, resultCode, data);

        // Если была произведена смена языка ...
        if (requestCode == LANGUAGE_SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Пересоздаем Activity ...
            getLastActivity().recreate();
        }

    }

    /**
     * Turns the completed Google task into an ID token and hands it to callSocialLoginService with
     * type google. getResult throws ApiException on failure, for example when the picker is
     * cancelled. In that case the same email-permission dialog used for Facebook is shown, the
     * status code is logged, and no server call is made.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {

            // Signed in successfully, log in on the server with the ID token.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            callSocialLoginService(account.getIdToken(), "google");

        } catch (ApiException e) {

            DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.facebook_email_permission_denyed)).show();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Requires the host to be an AuthorizeActivity, or the cast fails. Because it runs on every
     * resume, the login background is applied again after returning from another page.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AuthorizeActivity) getLastActivity()).changeBackgroundIfNeed(AuthorizeActivity.Page.login);
    }

    /**
     * Вызывается после создания корневого View фрагмента
     *
     * @param savedInstanceState - Сохраненное состояние
     */
    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);

        // Views exist only after the root view has been created, so all binding happens here
        // rather than in onCreate.
        setupViews();
    }

    /**
     * Установка всех View, биндинг, установка видимости View, установка ответов на нажатия
     */
    private void setupViews() {
        facebookButton = findViewById(R.id.facebookButton);
        googleButton = findViewById(R.id.googleButton);
        cvSignIn = findViewById(R.id.cvSignIn);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        alertView = findViewById(R.id.alertView);
        TextView registerView = findViewById(R.id.tvRegister);
        vgSocialButtonsHolder = findViewById(R.id.vgSocialButtonsHolder);

        View forgetPasswordView = findViewById(R.id.tvForgetPassword);

        // Registers the password field with the base fragment as the last field of the form.
        registerLastField(etPassword);

        // Disabled social buttons are hidden in two passes, one before registerClickableViews and
        // one after it. The later pass sets INVISIBLE, so a disabled Facebook button ends up
        // INVISIBLE, still taking its space, rather than GONE. tvPlaceholder is hidden when either
        // provider is disabled.
        if (getResources().getBoolean(R.bool.disabled_facebook)) {
            facebookButton.setVisibility(View.GONE);
            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
        }

        // An invisible Google button receives no clicks. This matters because googleSignInClient
        // is null in this case.
        if (getResources().getBoolean(R.bool.disabled_google)) {
            googleButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
        }

        // All five views report their clicks to onViewClicked, including any that were hidden
        // above.
        registerClickableViews(cvSignIn, registerView, forgetPasswordView, facebookButton, googleButton);

        if (getResources().getBoolean(R.bool.disabled_facebook)) {
            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
            facebookButton.setVisibility(View.INVISIBLE);
        }

        if (getResources().getBoolean(R.bool.disabled_google)) {
            findViewById(R.id.tvPlaceholder).setVisibility(View.INVISIBLE);
            googleButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Обработка всех нажатий
     *
     * @param clickedView - По чему нажатие
     */
    @Override
    protected void onViewClicked(View clickedView) {
        super.onViewClicked(clickedView);

        // Dispatches by view id; ids not listed here get only the base handling.
        switch (clickedView.getId()) {

            case R.id.cvSignIn:
                signIn();
                break;

            case R.id.facebookButton:
                loginWithFacebook();
                break;

            case R.id.googleButton:
                loginWithGoogle();
                break;

            case R.id.tvForgetPassword:
                forgetPassword();
                break;

            case R.id.tvRegister:
                register();
                break;
        }
    }

    /**
     * Запрос Google SignIn
     */
    private void loginWithGoogle() {
        // Starts the Google account picker, whose result arrives in onActivityResult under
        // RC_GOOGLE_SIGN_IN. Reachable only when the client was built in onCreate.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * Logs out of any existing Facebook session first, then asks FacebookAuthManager for the
     * public_profile and email read permissions. The callback below decides whether to continue to
     * the server.
     */
    private void loginWithFacebook() {

        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }

        // Запрос Facebbook SDK ...
        FacebookAuthManager.getInstance().logInWithReadPermissions(this, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "onSuccess: ");

                Collection<String> recentlyDeniedPermissions = loginResult.getRecentlyDeniedPermissions();

                // If the user declined the email permission in this attempt, a dialog is shown and
                // no request is sent. Otherwise the Facebook access token string goes to
                // callSocialLoginService with type facebook.
                if (recentlyDeniedPermissions.contains("email")) {
                    DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.facebook_email_permission_denyed)).show();
                } else {
                    // Входим через токен Facebook ...
                    callSocialLoginService(loginResult.getAccessToken().getToken(), "facebook");
                }
            }

            // Cancelling the Facebook dialog shows the same email-permission message and sends
            // nothing to the server.
            @Override
            public void onCancel() {
                Log.d(TAG, "onSuccess: ");
                DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.facebook_email_permission_denyed)).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onSuccess: " + error);
                // An authorization error silently clears the current Facebook session, so the next
                // attempt starts logged out. Any other error shows its own message in a dialog.
                if (error instanceof FacebookAuthorizationException) {

                    if (AccessToken.getCurrentAccessToken() != null && LoginManager.getInstance() != null) {
                        LoginManager.getInstance().logOut();
                    }

                } else {
                    DialogsPack.getSimpleDialog(getLastActivity(), error.getMessage()).show();
                }
            }
        }, "public_profile", "email");
    }

    /**
     * Вход пользователя через социальную сеть
     *
     * @param token - токен, полученный от SDK социальной сети
     * @param type  - тип социальной сети ("google" или "facebook")
     */
    private void callSocialLoginService(String token, String type) {

        // Reads the acquisition values saved under the AdjustEventManager keys. If the application
        // instance is null, both stay empty strings.
        MyApplication myApplication = MyApplication.getInstance();

        String c4fId = "";
        String campaign = "";

        if (myApplication != null) {
            c4fId = myApplication.getSavedString(AdjustEventManager.KEY_C4F_ID, "");
            campaign = myApplication.getSavedString(AdjustEventManager.KEY_AD_CAMPAIGN, "");
        }

        String acquisitionChannel = "android";

        // The channel is android alone, or android, a colon and the saved campaign; a campaign of
        // summer gives android:summer. The request then goes to the socialLogin endpoint with the
        // device id, and the reply is parsed as a GenericResponse of User.
        if (!campaign.isEmpty()) acquisitionChannel = String.format("%s:%s", acquisitionChannel, campaign);

        // Формируем URL запроса ...
        RpcRequestBuilder rpcRequestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).socialLogin(token, type, c4fId, acquisitionChannel, RequestParamsHelper.DEVICE_ID, true, null, 0, 0, false, true);

        // Обозначаем объект, хранящий результат входа ...
        Type responseType = new TypeToken<GenericResponse<User>>() {
        }.getType();

        // Собираем запрос и кладем его в очередь на выполнение ...
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), responseType,
                rpcRequestBuilder,
                new Response.Listener<GenericResponse<User>>() {

                    @Override
                    public void onResponse(GenericResponse<User> response) {

                        // Если вход через социальную сеть прошел успешно ...
                        if (response.isSuccess()) {
                            // On success, the user returned by the server is prepared and passed
                            // to the shared post-login steps.
                            User user = response.getData();

                            // The type is set to USER_TYPE_FB for both google and facebook logins.
                            // The password field holds the hash returned by the server, because no
                            // password was typed.
                            user.setUserType(User.USER_TYPE_FB);
                            user.setPassword(user.getHash());

                            // Выполняем нужные процедуры после входа в аккаунт
                            afterSuccessfulLogin(user);

                        } else {
                            // A failed social login maps the response id to text through
                            // ErrorsFactory and shows it in alertView; no field is tinted.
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
     * Открытие окна восстановления пароля
     */
    private void forgetPassword() {
        // Opens ForgetPasswordFragment through the host's drawFragment, with the sign-in card as a
        // shared element under the login transition name. Requires the host to be a
        // DynamicFragmentActivity.
        getDynamicFragmentActivity().drawFragment(ForgetPasswordFragment.newInstance(),
                "ForgetPasswordFragment",
                true,
                Pair.create(cvSignIn, getString(R.string.login_transaction)));
    }

    /**
     * Открытие окна регистрации
     */
    private void register() {
        // Works like forgetPassword but shares three views with RegistrationMainFragment: the
        // social buttons, the sign-in card and the placeholder text, each under its own transition
        // name.
        getDynamicFragmentActivity().drawFragment(RegistrationMainFragment.newInstance(),
                "RegistrationMain",
                true,
                Pair.create(vgSocialButtonsHolder, getString(R.string.social_buttons_transition)),
                Pair.create(cvSignIn, getString(R.string.login_transaction)),
                Pair.create(findViewById(R.id.tvPlaceholder), getString(R.string.text_transition)));
    }

    /**
     * Вход по email и паролю
     */
    private void signIn() {
        // Highlights from the previous attempt are removed first, so only this attempt's errors
        // stay visible.
        clearAllAlerts();

        // Nothing is sent unless the validator accepts both fields as non-empty.
        if (validator.notEmptyValidation(etEmail, etPassword)) {
            final String email = etEmail.getText().toString();
            // The password is MD5-hashed on the device. Only the hash goes into the request, and
            // the same hash is later stored on the user.
            final String pwd = HashTools.md5(etPassword.getText().toString());

            RpcRequestBuilder rpcRequestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).login(email, pwd);

            // Unlike the social path, this request goes through
            // checkSessionBuildRequestAndAddToQueue, with the activity as its context.
            VolleyRpcSingleton.getInstance().
                    checkSessionBuildRequestAndAddToQueue(getLastActivity(),
                            new TypeToken<GenericResponse<User>>() {
                            }.getType(), rpcRequestBuilder,
                            new Response.Listener<GenericResponse<User>>() {
                                @Override
                                public void onResponse(GenericResponse<User> response) {
                                    // Если ответ пришел удачным ...
                                    if (response.isSuccess()) {

                                        User user = response.getData();
                                        // The locally computed hash is set as the user's password
                                        // before the user is saved.
                                        user.setPassword(pwd);

                                        // Выполняем нужные процедуры после входа в аккаунт
                                        afterSuccessfulLogin(user);

                                    } else {

                                        // Username and password errors tint the matching field and
                                        // show their text in alertView. Every other error id only
                                        // shows the ErrorsFactory text.
                                        switch (response.getId()) {

                                            // Если ошибка показывает, что пользователь неизвестен ...
                                            case ErrorsFactory.ErrorRegisterUsernameFailure:

                                                // Выводим сообщение в окне о неверно введенных данных..."
                                                showAlert(getString(R.string.invalid_username), etEmail);
                                                break;

                                            // Если введен неверный пароль ...
                                            case ErrorsFactory.ErrorRegisterPasswordFailure:

                                                // Выводим сообщение в окне о неверно введенном пароле..."
                                                showAlert(getString(R.string.invalid_password), etPassword);
                                                break;

                                            // Выводим ошибку в поле сообщений...
                                            default:
                                                alertView.showAlert(ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));

                                        }

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                // Transport errors are only logged, so no message reaches the
                                // user.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Получили ошибку ...
                                    Log.d(TAG, "ERROR: " + error.toString());
                                }
                            }
                    );
        }
    }

    /**
     * Выполняем нужные процедуры после входа в аккаунт
     *
     * @param user - данные пользователя
     */
    private void afterSuccessfulLogin(User user) {

        // Order of steps: the login event is sent with the user id, the user is stored in
        // MyApplication, and the badges are set. Only after that is ProfileActivity started.
        EventManager.getInstance(getContext()).loginEvent(user.getUserId());

        // Сохраняем данные пользователя ...
        MyApplication.getInstance().signInUser(user);

        UnreadableDataHandler.setInitialBadges();

        // Открываем профиль ...
        Intent intent = new Intent(getLastActivity(), ProfileActivity.class);
        intent.putExtra("KEY_NEED_TO_REFRESH_SESSION", false);
        // NEW_TASK together with CLEAR_TASK discards the current task, so pressing back in the
        // profile does not return to the login screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The fade animation is set right after startActivity so that it applies to this
        // transition. finish then closes the login activity as well.
        getLastActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        getLastActivity().finish();
    }

    /**
     * Выводит сообщение в нужном поле
     *
     * @param message - сообщение для вывода
     * @param view    - нужное поле
     */
    private void showAlert(String message, EditText view) {

        // Получаем цвет ...
        int alertColor = ContextCompat.getColor(getLastContext(), R.color.alertMessageColor);

        // Меняем поле ...
        view.getBackground().setColorFilter(alertColor, PorterDuff.Mode.SRC_IN);

        // The field background is tinted with alertMessageColor using SRC_IN, which replaces its
        // own colours, and the message goes to the shared alertView.
        alertView.showAlert(message);
    }

    /**
     * Очищает все выделения нужных мест
     */
    private void clearAllAlerts() {
        clearAlert(etEmail);
        clearAlert(etPassword);

        alertView.restore();
    }

    /**
     * Очищает выделение нужного поля
     *
     * @param view - нужное поле
     */
    private void clearAlert(EditText view) {
        // Removing the filter restores the field's normal background after showAlert has tinted
        // it.
        view.getBackground().clearColorFilter();
    }

    //Приведение активити к динамическому виду
    private DynamicFragmentActivity getDynamicFragmentActivity() {
        // Throws ClassCastException if the host is not a DynamicFragmentActivity.
        return ((DynamicFragmentActivity) getLastActivity());
    }

    @Override
    protected void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
    }

    /**
     * Adds only a debug log to the base behaviour.
     */
    @Override
    protected void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);


        Log.d(TAG, "onSharedElementStart");
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id bound in setupViews, tvPlaceholder included.
        return R.layout.fragment_login;
    }
}
