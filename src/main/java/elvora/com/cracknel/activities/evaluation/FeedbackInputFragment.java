/*
 * Collects feedback text and sends it with the rating to the server, closing the host on success.
 * Send first checks that the text is not empty and shows a toast if it is. It then builds the
 * request through EndpointAPI.sendFeedback and hands it to the shared Volley singleton with the
 * response listeners. On error a toast appears and the screen stays open with the text intact, so
 * the user can press Send again. The host must implement ContainerWithTitle and
 * FeedbackInputController, because onAttach casts its context to both.
 */
package elvora.com.cracknel.activities.evaluation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.models.GenericResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FeedbackInputFragment extends AbstractFragment
{
    private View mTvCancel;
    private View mTvSend;
    public final static String KEY_RATING="KEY_RATING";
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_feedback_input;
    }
    private EditText mEtText;
    private ContainerWithTitle mContainerWithTitle;
    private FeedbackInputController mFeedbackInputController;

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState)
    {
        super.onRootViewCreated(savedInstanceState);
        mEtText=findViewById(R.id.etText);
        mTvCancel = findViewById(R.id.tvCancel);
        mTvSend = findViewById(R.id.tvSend);
        mTvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mFeedbackInputController.close();
            }
        });
        mTvSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendFeedback();
            }
        });
    }

    @Override
    public void onResume()
    {
        // Uses the same title string as the feedback-alert screen.
        mContainerWithTitle.changeTitle(getString(R.string.feedback_alert_fragment_title));
        super.onResume();
    }

    private void sendFeedback()
    {
        String text = mEtText.getText().toString();
        // Only a zero length is rejected, so whitespace-only text such as "  " is still sent.
        if (text.length() != 0)
        {
            // The rating comes from the arguments set in newInstance, the same value the alert
            // screen passed on.
            float rating = getArguments().getFloat(KEY_RATING);
            sendFeedbackRequest(text, rating);
        }
        else
        {
            Toast.makeText(this.getLastContext(), R.string.empty_feedback_alert, Toast.LENGTH_SHORT).show();

        }
    }

    private void sendFeedbackRequest(String text, float rating)
    {
        // The int cast truncates toward zero, so a rating of 2.5 is sent as 2 and 3.9 as 3.
        RpcRequestBuilder builder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).sendFeedback(text, (int)rating);
        // The singleton receives the context, the expected response class GenericResponse, the
        // builder, and the success and error listeners.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(this.getLastContext(), GenericResponse.class, builder, new Response.Listener<GenericResponse>()
        {
            @Override
            public void onResponse(GenericResponse response)
            {
                // Success finishes the host activity through the controller, which ends the whole
                // rating flow.
                mFeedbackInputController.close();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Failure only shows a toast, and the typed text stays in the field.
                Toast.makeText(getLastContext(),R.string.cant_connect_to_server,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContainerWithTitle=(ContainerWithTitle) context;
        mFeedbackInputController=(FeedbackInputController)context;
    }

    public static FeedbackInputFragment newInstance(float rating)
    {
        Bundle params=new Bundle();
        params.putFloat(KEY_RATING, rating);
        FeedbackInputFragment result=new FeedbackInputFragment();
        result.setArguments(params);
        return result;
    }
}
