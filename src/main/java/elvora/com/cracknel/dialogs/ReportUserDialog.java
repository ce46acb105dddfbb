/*
 * Collects free text for a report about a user and sends it as an RPC request. newInstance stores
 * the user id in the arguments. onRootViewCreated hides the header icon and keeps a reference to
 * the text field. Send reads the id back, builds a reportUser request with the entered text and
 * queues it through the singleton's session-checking call. Both the response and the error close
 * the dialog, and only a response shows a success toast.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Dialog that sends a report about a user, together with the entered text.
 * The dialog is dismissed once the request has finished, successfully or not.
 */
public class ReportUserDialog extends ParentAlertDialog  {

    /**
     * If the key is missing, Bundle.getInt returns 0, and 0 would then be sent as the user id.
     */
    public static final String KEY_USER_ID = "KEY_USER_ID";

    private EditText etText;

    /**
     * Fragments need a public no-argument constructor so they can be recreated; the user id
     * travels in the arguments, not in fields.
     */
    public ReportUserDialog() {
        super();
    }

    public static ReportUserDialog newInstance(int userId){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_USER_ID, userId);
        ReportUserDialog sendReportDialog = new ReportUserDialog();
        sendReportDialog.setArguments(bundle);
        return sendReportDialog;
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);


        ImageView ivHeaderIcon = findViewById(R.id.ivHeaderIcon);
        ivHeaderIcon.setVisibility(View.GONE);

        etText = findViewById(R.id.etText);
    }


    @Override
    protected void onPositiveButtonClicked(View v) {
        int userId = getArguments().getInt(KEY_USER_ID);
        // The text is sent exactly as entered, with no trimming and no empty check here.
        RpcRequestBuilder reportUserRequestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                .reportUser(userId, etText.getText().toString());
        // The dialog stays open while the request is running; only the two listeners below close
        // it.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(this.getLastContext(),
                GenericResponse.class, reportUserRequestBuilder, new Response.Listener<GenericResponse>() {
            @Override
            public void onResponse(GenericResponse response) {
                dismissAllowingStateLoss();
                Toast.makeText(getLastContext(), R.string.report_success, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes without any message to the user.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onNegativeButtonClicked(View v) {
      dismissAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_report;
    }

    @Override
    protected int getNegativeButtonId() {
        return R.id.tvCancel;
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.tvSend;
    }

}
