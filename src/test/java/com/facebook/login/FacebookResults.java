package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

/**
 * Test support: the result intent Facebook's own login screen returns after sign-in, built from
 * the request the app started it with (the result factories are package-private).
 */
public final class FacebookResults {
    private FacebookResults() {
    }

    private static Intent result(LoginClient.Result result) {
        Intent data = new Intent();
        // The result goes under the key the SDK reads back from the returned intent.
        data.putExtra(LoginFragment.RESULT_KEY, result);
        return data;
    }

    private static LoginClient.Request request(Intent started) {
        // started must be the intent the SDK launched; without its request bundle this fails.
        Bundle extras = started.getBundleExtra(LoginFragment.REQUEST_KEY);
        return extras.getParcelable(LoginFragment.EXTRA_REQUEST);
    }

    /** Signed in: an access token holding the permissions the user granted. */
    public static Intent token(Intent started, AccessToken token) {
        // The token result is tied to the original request, as after a real sign-in.
        return result(LoginClient.Result.createTokenResult(request(started), token));
    }

    /** The login screen reported an error. */
    public static Intent error(Intent started, String message) {
        // An error result for the same request, carrying the given message.
        return result(LoginClient.Result.createErrorResult(request(started), message, null));
    }
}
