/*
 * A paged request runner. Subclasses supply the RPC for a page and the type to parse it as.
 * execute queues the request through VolleyRpcSingleton and hands the parsed result, or a failure,
 * to the listener. The last requested page is remembered so executeNext can ask for the following
 * one.
 */
package elvora.com.cracknel.dataRetrievers;

import android.util.Log;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;

public abstract class DataRetriever<T> {
    private static final String TAG = "DataRetriever";
    /**
     * Set when a request is sent, not when it succeeds, so a failed page is still counted as the
     * current one.
     */
    private int currentPage = 0;

    protected EndpointAPI getEndpoint() {
        return VolleyRpcSingleton.getInstance().getAPI();
    }

    public interface DataIsRetrievedListener<Q> {
        void onDataRetrieved(Q resultData);
        void onError();
    }

    protected abstract RpcRequestBuilder<T> getRpcRequestBuilder(int page, int pageSize);

    protected abstract Type getType();

    public void execute(int page, final int pageSize, final DataIsRetrievedListener<T> dataIsRetrievedListener) {
        currentPage = page;

        Log.d(TAG, "currentPage: " + currentPage);

        Response.Listener<T> onSuccess = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                dataIsRetrievedListener.onDataRetrieved(response);
            }
        };

        Response.ErrorListener onFail = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: ", error);
                // The error is logged but not passed on; the listener only learns that the call
                // failed.
                dataIsRetrievedListener.onError();
            }
        };

        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(
                getType(),
                getRpcRequestBuilder(page, pageSize),
                onSuccess,
                onFail
        );
    }

    public void executeNext(int pageSize, DataIsRetrievedListener<T> dataIsRetrievedListener) {
        // Example: after execute(2, ...) this requests page 3, and with no earlier execute it
        // requests page 1.
        execute(currentPage+1, pageSize, dataIsRetrievedListener);
    }

}
