package elvora.com.cracknel.connections.volley.requests;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * One JSON-RPC 2.0 call: the EndpointAPI proxy creates it with the remote method name and the
 * positional arguments, and build turns it into a Volley POST request. The session cookie is sent
 * with every call and replaced by any cookie the server sets.
 */
public class RpcRequestBuilder<T> {
    /**
     * Dates travel as "yyyy-MM-dd HH:mm:ss", the same form as the XMPP "ts" value.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Counts up across all builders, so the first call sends id 1.
     */
    private static int lastId = 0;

    private final String baseUrl;
    private final String method;
    private final Object[] args;

    /**
     * Called by reflection from VolleyRpcSingleton; args is null for methods without parameters.
     */
    public RpcRequestBuilder(String baseUrl, String method, Object[] args) {
        this.baseUrl = baseUrl;
        this.method = method;
        this.args = args;
    }

    /**
     * The result is parsed into type. A JSON-RPC error or an unreadable answer goes to the error
     * listener. Paid calls must not be sent twice, so there are no retries and no cache.
     */
    public Request<T> build(final Type type, final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("jsonrpc", "2.0");
        body.addProperty("id", ++lastId);
        body.addProperty("method", method);
        // Positional params are always an array, so null args are sent as [].
        body.add("params", GSON.toJsonTree(args == null ? new Object[0] : args));
        // Encoded once here, so every getBody call returns the same bytes.
        final byte[] bodyBytes = body.toString().getBytes(Charset.forName("UTF-8"));

        Request<T> request = new Request<T>(Request.Method.POST, baseUrl, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return bodyBytes;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Read when Volley sends the request, not at build time, so a session saved by an
                // earlier answer is used.
                String session = VolleyRpcSingleton.getInstance().getSession();
                if (session != null) {
                    headers.put("Cookie", session);
                }
                return headers;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                // Only the NAME=VALUE part of the cookie is kept.
                for (Header header : response.allHeaders) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                        // E.g. "sid=abc; Path=/; HttpOnly" is stored as "sid=abc"; with several
                        // Set-Cookie headers the last one wins.
                        VolleyRpcSingleton.getInstance().saveSession(header.getValue().split(";")[0]);
                    }
                }
                try {
                    // Uses the charset from Content-Type, or UTF-8 when none is given.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JsonObject answer = GSON.fromJson(json, JsonObject.class);
                    JsonElement error = answer.get("error");
                    // An "error" that is JSON null counts as no error.
                    if (error != null && !error.isJsonNull()) {
                        return Response.error(new ParseError(new Exception(error.toString())));
                    }
                    T result = GSON.fromJson(answer.get("result"), type);
                    // A null cache entry, which together with setShouldCache(false) means nothing
                    // is stored.
                    return Response.success(result, null);
                } catch (Exception e) {
                    // This also catches an empty body, where answer is null and answer.get throws.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onResponse(response);
            }
        };
        request.setShouldCache(false);
        // 30 s timeout and 0 retries, so each call reaches the server at most once from this side.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        return request;
    }
}
