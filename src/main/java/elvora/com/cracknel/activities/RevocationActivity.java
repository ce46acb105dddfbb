/*
 * Form screen with five text fields that sends their contents in one revocation RPC. The send card
 * stays disabled and grey until every field has text. A successful answer signs the user out and
 * restarts the app at AuthorizeActivity on a cleared task. A failed answer shows the error message
 * matching its response code.
 */
package elvora.com.cracknel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.models.GenericResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RevocationActivity extends AbstractActivity implements TextWatcher, Response.Listener<GenericResponse>, Response.ErrorListener {

    /**
     * A single text watcher, this activity, listens to all five fields.
     */
    private EditText etDescription, etUsername, etEmail, etName, etAddress;
    private CardView cvSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revocation);
        etDescription = findViewById(R.id.etDescription);
        etUsername = findViewById(R.id.etUserName);
        etEmail = findViewById(R.id.etEmail);
        etName = findViewById(R.id.etName);
        etAddress = findViewById(R.id.etAddress);
        cvSend = findViewById(R.id.cvSend);
        // The button starts disabled because all fields are empty when the screen opens.
        enableSend(false);

        setupTextWatcher(etDescription, etUsername, etEmail, etName, etAddress);

        setTitle(getString(R.string.revocation_button_text));
    }

    private void setupTextWatcher(EditText... ets) {
        for (EditText et : ets)
            et.addTextChangedListener(this);
    }

    private void enableSend(boolean enabled) {
        // The card's colour shows its state: accent when enabled, grey hint colour when disabled.
        this.cvSend.setCardBackgroundColor(ContextCompat.getColor(this, enabled ? R.color.colorAccent : R.color.greyHintColor));
        this.cvSend.setEnabled(enabled);
    }

    @Override
    protected void setUpToolbar() {
        super.setUpToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * The View parameter matches the click-handler signature. The request sends the current text
     * of all five fields in a fixed order: username, email, name, address and description.
     */
    public void onSendClicked(View view) {

        RpcRequestBuilder builder =
                ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                        .sendRevocation(this.etUsername.getText().toString(), this.etEmail.getText().toString(),
                                this.etName.getText().toString(), this.etAddress.getText().toString(),
                                this.etDescription.getText().toString());


        // This activity is both the success and the error listener. The raw GenericResponse class
        // is given as the type to parse.
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(this, GenericResponse.class, builder, this ,this);
    }

    @Override
    public int getToolbarId() {
        return R.id.mToolbar;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit recomputes the state from all fields. For example, if four fields are filled
        // and the address is empty, the result is false and the card stays grey.
        this.enableSend(this.etAddress.getText().length() != 0 && this.etDescription.getText().length() != 0 &&
                         this.etName.getText().length() != 0   && this.etEmail.getText().length() != 0 &&
                        this.etUsername.getText().length() != 0);
    }

    @Override
    public void onResponse(GenericResponse response) {
        if (response.isSuccess()) {
            MyApplication.getInstance().signOutUser();
            Intent intent = new Intent(getApplicationContext(), AuthorizeActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity, so back cannot
            // return to screens of the signed-out user.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else
            DialogsPack.getSimpleDialog(this,
                    ErrorsFactory.getMessageByCode(this, response.getId())).show();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
