/*
 * Holds one process-wide Volley request queue, a runtime proxy that turns an API interface into
 * request builders, and the session string kept in the application's storage. init must run before
 * use, because the base URL, application and interface class live in static fields. Callers get an
 * RpcRequestBuilder from an API method and pass it to a buildRequestAndAddToQueue or checkSession
 * variant. Each variant wraps the callbacks, builds the request and enqueues it. The Context
 * variants show a LoaderDialog, dismiss it on either outcome and show a toast on failure. The
 * checkSession variants first ask a SessionUpdater whether to send now or wait for renewal.
 */
package elvora.com.cracknel.connections.volley;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.util.LruCache;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.annotations.RpcMethod;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;
import elvora.com.cracknel.helpers.SessionUpdater;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

public class VolleyRpcSingleton extends Volley {
    private static final String KEY_COOKIE = "KEY_COOKIE";
    /**
     * 23 × 60 × 1000 = 1,380,000 ms, which is passed to each SessionUpdater.
     */
    public static final long SESSION_TIME = 23 * 60 * 1000;

    private static VolleyRpcSingleton instance = null;

    /**
     * Set only by init, so they stay null until init runs.
     */
    private static String BASE_URL;
    private static MyApplication application;
    private static Class apiClazz;
    private RequestQueue requestQueue;
    private Object apiInstance = null;
    public  LruCache lruCache = null;

    private VolleyRpcSingleton() {
    }

    /**
     * Throws ClassCastException unless application is a MyApplication. Calling init again does not
     * replace a proxy that getAPI has already cached.
     */
    public static <T> void init(String url, Application application, Class<T> clazz) {
        BASE_URL = url;
        VolleyRpcSingleton.application = (MyApplication) application;
        apiClazz = clazz;
    }

    public static VolleyRpcSingleton getInstance() {
        if (null == instance) {
            instance = new VolleyRpcSingleton();
        }
        return instance;
    }

    /**
     * The queue is created on first use with the application context, and every later request goes
     * to that same queue.
     */
    public RequestQueue addRequestQueue(Request request) {
        if (null == requestQueue) {
            requestQueue = Volley.newRequestQueue(application);
        }
        requestQueue.add(request);
        return requestQueue;
    }

    /**
     * Built from apiClazz once and then cached. The unchecked cast lets the caller choose T, so a
     * wrong type fails only where the result is used.
     */
    public <T> T getAPI() {
        if (apiInstance == null) {
            apiInstance = createAPI(apiClazz);
        }
        return (T) apiInstance;
    }

    private <T> T createAPI(Class<T> clazz) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                /*
                 *  here we create implementations for our interface in runtime
                 *  method is a current method of our interfaces
                 *  args is a passed incoming arguments to method
                 */
                RpcMethod annotation = method.getAnnotation(RpcMethod.class);
                // An annotated method's return type needs a (String, String, Object[])
                // constructor, which is called with the base URL, the annotation's name and the
                // call's arguments. The call only builds that object and sends nothing. Methods
                // without the annotation return null.
                if (annotation != null) {
                    Class<?> returnType = method.getReturnType();
                    Constructor<?> constructor = returnType.getDeclaredConstructor(String.class, String.class, Object[].class);
                    return constructor.newInstance(BASE_URL, annotation.name(), args);
                } else {
                    return null;
                }
            }
        });
    }

    public void saveSession(String session) {
        // Stored under KEY_COOKIE; removeSession writes null under the same key.
        application.saveString(KEY_COOKIE, session);
    }

    public String getSession() {
        return application.getSavedString(KEY_COOKIE, null);
    }

    public void removeSession() {
        application.saveString(KEY_COOKIE, null);
    }

    public <T> Request<T> buildRequest(Type type, RpcRequestBuilder<T> requestBuilder, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // type is handed unchanged to the builder, which creates the actual Volley request.
        return requestBuilder.build(type, listener, errorListener);
    }

    public <T> void buildRequestAndAddToQueue(Type type, RpcRequestBuilder<T> requestBuilder, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // No dialog and no session check: the request is built and queued right away.
        requestReadyToSend(type, requestBuilder, listener, errorListener);
    }

    public  <T> void buildRequestAndAddToQueue(Context context, Type type, RpcRequestBuilder<T> requestBuilder, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Shown before the request is built; the answer listener dismisses it on both success and
        // error.
        final LoaderDialog loaderDialog = LoaderDialog.show(context);
        requestReadyToSend(loaderDialog, type, requestBuilder, listener, errorListener);
    }

    /**
     * The request is sent right away when isValidSession returns true, or later from
     * afterSessionUpdated. If the session is not renewed, the error listener is called instead.
     */
    public <T> void checkSessionBuildRequestAndAddToQueue(final Type type, final RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        boolean valid = new SessionUpdater(VolleyRpcSingleton.SESSION_TIME) {
            @Override
            public void afterSessionUpdated() {
                requestReadyToSend(type, requestBuilder, listener, errorListener);
            }

            @Override
            public void onFailed() {
                errorListener.onErrorResponse(new VolleyError());
            }
        }.isValidSession();
        // When false, nothing is sent here, and sending is left to the SessionUpdater callbacks.
        if (valid) {
            requestReadyToSend(type, requestBuilder, listener, errorListener);
        }
    }

    /**
     * This variant shows the dialog before the session check. If the session is not renewed, the
     * dialog is dismissed and the error is handled as a failed request's.
     */
    public <T> void checkSessionBuildRequestAndAddToQueue(final Context context, final Type type, final RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        final LoaderDialog loaderDialog = LoaderDialog.show(context);
        boolean valid = new SessionUpdater(VolleyRpcSingleton.SESSION_TIME) {
            @Override
            public void afterSessionUpdated() {
                requestReadyToSend(loaderDialog, type, requestBuilder, listener, errorListener);
            }

            @Override
            public void onFailed() {
                failed(loaderDialog, errorListener, new VolleyError());
            }
        }.isValidSession();
        if (valid) {
            requestReadyToSend(loaderDialog, type, requestBuilder, listener, errorListener);
        }
    }


    /**
     * Implements both listener types, so one object can serve as the success and the error
     * listener of a request.
     */
    private abstract class SimpleAnswerListener<T> implements Response.Listener<T>, Response.ErrorListener {
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A failed call of the dialog variants: the dialog is dismissed before the caller's callback
     * runs. The toast takes the dialog's context, so loaderDialog must not be null here.
     */
    private void failed(LoaderDialog loaderDialog, Response.ErrorListener errorListener, VolleyError error) {
        dismissDialog(loaderDialog);
        errorListener.onErrorResponse(error);
        Toast.makeText(loaderDialog.getContext(), R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
    }

    private <T> void requestReadyToSend(final LoaderDialog loaderDialog, Type type, RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        final SimpleAnswerListener answerListener = new SimpleAnswerListener<T>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                failed(loaderDialog, errorListener, error);
            }

            // The dialog is dismissed before the caller's listener runs.
            @Override
            public void onResponse(T response) {
                dismissDialog(loaderDialog);
                listener.onResponse(response);
            }
        };
        // The same answerListener is passed twice, as both the success and the error listener.
        Request<T> request = buildRequest(type, requestBuilder, answerListener, answerListener);
        addRequestQueue(request);
    }

    /**
     * Plain variant: callbacks are forwarded unchanged, with no dialog and no toast.
     */
    private <T> void requestReadyToSend(Type type, RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        final SimpleAnswerListener answerListener = new SimpleAnswerListener<T>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }

            @Override
            public void onResponse(T response) {
                listener.onResponse(response);
            }
        };
        Request<T> request = buildRequest(type, requestBuilder, answerListener, answerListener);
        addRequestQueue(request);
    }


    public RequestQueue getRequestQueue() {
        // Uses the same lazy creation as addRequestQueue, so either method may be the one that
        // creates the queue.
        if (null == requestQueue) {
            requestQueue = Volley.newRequestQueue(application);
        }
        return requestQueue;
    }
}
