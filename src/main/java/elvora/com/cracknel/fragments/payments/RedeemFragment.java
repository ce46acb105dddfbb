/*
 * Lets the signed-in user redeem a coupon code behind a locally generated text captcha. The redeem
 * button sends the code only when the typed answer equals the captcha text exactly, and tapping
 * the captcha image draws a new one. The server reply carries a coin balance, which is written to
 * the stored signed-in user. Every reply or network error regenerates the captcha, so one answer
 * serves a single attempt.
 */
package elvora.com.cracknel.fragments.payments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.captcha.Captcha;
import elvora.com.cracknel.captcha.TextCaptcha;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RedeemFragment extends AbstractFragment {
    public static final String TAG = "RedeemFragment";
    Validator validator;
    private ImageView ivCaptcha;
    private View cvRedeem;
    private EditText etCaptcha;
    private EditText etRedeemCode;
    /**
     * Answer of the captcha currently shown; it is null until the first posted setCaptcha runs, so
     * an early tap on redeem never matches.
     */
    private String captchaText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_redeem;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        validator = Validator.newInstance(getLastContext());
        setUpViews();
    }

    private void setUpViews() {
        ivCaptcha = findViewById(R.id.ivCaptcha);

        cvRedeem = findViewById(R.id.cvRedeem);
        etCaptcha = findViewById(R.id.etCaptcha);
        etRedeemCode = findViewById(R.id.etRedeemCode);

        cvRedeem = findViewById(R.id.cvRedeem);

        registerClickableViews(cvRedeem, ivCaptcha);

        // Posting defers captcha creation until the image view has been laid out, because the
        // bitmap is sized from its width and height, which are zero before layout.
        ivCaptcha.post(new Runnable() {
            @Override
            public void run() {
                setCaptcha();
            }
        });
    }

    private void setCaptcha() {
        // Five characters mixing digits and letters; the previously typed answer is cleared so it
        // cannot be resubmitted against the new image.
        Captcha captcha = new TextCaptcha(ivCaptcha.getWidth(), ivCaptcha.getHeight(),
                5, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
        captchaText = captcha.getAnswer();
        ivCaptcha.setImageBitmap(captcha.getImage());
        etCaptcha.setText("");
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.cvRedeem: {
                // The comparison is exact and case-sensitive, so "aB3x9" does not match "AB3X9".
                if (etCaptcha.getText().toString().equals(captchaText)) {
                    sendRedeemCode();
                }
                else {
                    Toast.makeText(getLastContext(), R.string.captcha_doesnot_match, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.ivCaptcha: {
                setCaptcha();
                break;
            }
        }
    }

    private void sendRedeemCode() {
        // The anonymous TypeToken subclass keeps the generic argument Coin, which a plain class
        // literal would erase, so the data field is parsed as a Coin.
        Type type = new TypeToken<GenericResponse<Coin>>() {
        }.getType();

        String code = etRedeemCode.getText().toString();

        RpcRequestBuilder builder = ((EndpointAPI) VolleyRpcSingleton
                .getInstance()
                .getAPI()).redeemCoupon(code);

        VolleyRpcSingleton
                .getInstance()
                .checkSessionBuildRequestAndAddToQueue(getLastContext(), type, builder,
                        new Response.Listener<GenericResponse<Coin>>() {
                            @Override
                            public void onResponse(GenericResponse<Coin> response) {
                                if (response.isSuccess()) {
                                    // The returned value replaces the local balance rather than
                                    // being added to it: if the stored balance is 10 and the reply
                                    // says 15, the user now holds 15, not 25.
                                    int coins = response.getData().getCoins();
                                    User signedInUser = MyApplication.getInstance().getSignedInUser();
                                    signedInUser.setCoins(coins);
                                    MyApplication.getInstance().updateSignedInUser(signedInUser);
                                    DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.redeem_code_success_text)).show();
                                } else {
                                    // For a failed response, its id selects the message shown
                                    // through ErrorsFactory.
                                    DialogsPack.getSimpleDialog(getLastContext(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                                }
                                setCaptcha();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure shows nothing but still draws a fresh captcha.
                                setCaptcha();
                            }
                        });
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

}
