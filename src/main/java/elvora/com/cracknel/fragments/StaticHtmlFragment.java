/*
 * Shows a web page in a WebView for a URL passed in fragment arguments, and sends taps on certain
 * in-page links to native fragments instead of loading them. newInstance stores the URL and title
 * in the arguments. onRootViewCreated reads the URL back, and setUpWebView then sets cookies, an
 * optional Basic Authorization header and a link-intercepting client before loading. Subclasses
 * can hook page start and finish through onPageLoadingStarted and onPageLoadingFinished, and can
 * point at another WebView id through getWebViewId.
 */
package elvora.com.cracknel.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.custom.views.Loader;
import elvora.com.cracknel.models.User;

import java.util.HashMap;
import java.util.Map;

public class StaticHtmlFragment extends AbstractFragment {

	public static final String TAG = StaticHtmlFragment.class.getSimpleName();

	protected static final String URL_KEY = "URL_KEY";

	private WebView wvContent;

	private Loader lLoader;

	public static StaticHtmlFragment newInstance(String url, String title) {
		final StaticHtmlFragment fragment = new StaticHtmlFragment();
		final Bundle args = new Bundle();
		args.putString("TITLE_KEY", title);
		args.putString(URL_KEY, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onRootViewCreated(Bundle savedInstanceState) {
		super.onRootViewCreated(savedInstanceState);
		wvContent = findViewById(getWebViewId());
		// getArguments() is used without a null check, so the fragment must be built through
		// newInstance or otherwise given a URL_KEY argument.
		setUpWebView(getArguments().getString(URL_KEY));
	}

	private void setUpWebView(String url) {
		// Must be found before loadUrl runs below, since the client's onPageFinished calls
		// lLoader.stop() on this field.
		lLoader = findViewById(R.id.lLoader);
		// base_url has three uses: it is the cookie target, it is the origin the Authorization
		// header is limited to, and it is the format argument for the terms, imprint, privacy and
		// help URL strings.
		final String baseUrl = getResources().getString(R.string.base_url);
		final WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				onPageLoadingStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				lLoader.stop();
				onPageLoadingFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

					Log.d(TAG, request.toString());

					// Each match pushes a fragment through drawFragment with true as the third
					// argument, and the cast requires the hosting activity to be a
					// DynamicFragmentActivity.
					if (request.getUrl().toString().contains("conditions.html")) {

						AGBFragment fragment = AGBFragment.newInstance(getString(R.string.terms_of_use_url, baseUrl), getLastActivity().getString(R.string.terms_of_use));

						((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, "AGBFragmentTAG", true);
						return true;

					} else if(request.getUrl().toString().contains("password-reset")) {
                        ((DynamicFragmentActivity) getLastActivity()).drawFragment(ChangePasswordFragment.newInstance(getString(R.string.change_password)), ChangePasswordFragment.TAG, true);
                        return true;
                    }
					else if (request.getUrl().toString().contains("impressum.html")) {

					final StaticHtmlFragment fragment = StaticHtmlFragment.newInstance(getString(R.string.imprint_url, baseUrl),
							getString(R.string.imprint));

					((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, StaticHtmlFragment.class.getSimpleName(), true);
					return true;

				} else if (request.getUrl().toString().contains("privacy.html")) {

					final StaticHtmlFragment fragment = StaticHtmlFragment.newInstance(getString(R.string.privacy_url, baseUrl),
							getString(R.string.privacy_and_policy));

					((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, StaticHtmlFragment.class.getSimpleName(), true);
					return true;
				} else if(request.getUrl().toString().contains("faq.html")) {

					HelpFragment fragment = HelpFragment.newInstance(
							getString(R.string.help_url, baseUrl),
							getString(R.string.help_settings)
					);
					((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, "AGBFragmentTAG", true);
					return true;
				}

					return super.shouldOverrideUrlLoading(view, request);
				}


				// This is the String overload that older platforms call instead of the
				// WebResourceRequest one. It repeats the same rules so that link interception
				// behaves the same on both.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					Log.d(TAG, url);

					if (url.contains("conditions.html")) {

						AGBFragment fragment = AGBFragment.newInstance(getString(R.string.terms_of_use_url, baseUrl), getLastActivity().getString(R.string.terms_of_use));

						((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, "AGBFragmentTAG", true);
						return true;

					} else if(url.contains("password-reset")) {
                        ((DynamicFragmentActivity) getLastActivity()).drawFragment(ChangePasswordFragment.newInstance(getString(R.string.change_password)), ChangePasswordFragment.TAG, true);
                        return true;
                    }
					else if (url.contains("impressum.html")) {

						final StaticHtmlFragment fragment = StaticHtmlFragment.newInstance(getString(R.string.imprint_url, baseUrl),
								getString(R.string.imprint));

						((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, StaticHtmlFragment.class.getSimpleName(), true);
						return true;

					} else if (url.contains("privacy.html")) {

						final StaticHtmlFragment fragment = StaticHtmlFragment.newInstance(getString(R.string.privacy_url, baseUrl),
								getString(R.string.privacy_and_policy));

						((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, StaticHtmlFragment.class.getSimpleName(), true);
						return true;
					} else if(url.contains("faq.html")) {

						HelpFragment fragment = HelpFragment.newInstance(
								getString(R.string.help_url, baseUrl),
								getString(R.string.help_settings)
						);
						((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, "AGBFragmentTAG", true);
						return true;
					}

					return super.shouldOverrideUrlLoading(view, url);
				}
		};

		// The session cookie from the Volley singleton is copied into the WebView cookie store for
		// base_url, so pages on that host share the app's RPC session. When there is no session,
		// no cookie is set.
		CookieManager.getInstance().setAcceptCookie(true);
		String cookie = VolleyRpcSingleton.getInstance().getSession();

		if (cookie != null) {
			CookieManager.getInstance().setCookie(
					baseUrl,
					cookie);
		}

		// These headers go only with this first loadUrl request, not with links followed later
		// inside the WebView.
		Map<String, String> headers = new HashMap<>();
		User user = MyApplication.getInstance().getSignedInUser();
		// The header is added only for a signed-in user whose target URL has the same host, scheme
		// and port as base_url. A page on another host gets an empty header map.
		if(MyApplication.getInstance().getSignedInUser() != null && isSameOrigin(url, baseUrl)) {
			// The credentials are joined as "username:password" and Base64-encoded with NO_WRAP,
			// so the header value has no line breaks.
			headers.put("Authorization", "Basic " + Base64.encodeToString((user.getUsername() + ":" + user.getPassword()).getBytes(), Base64.NO_WRAP));
		}
		// The client must be attached before loadUrl so that the first page's start and finish
		// callbacks reach the loader and the hooks.
		wvContent.setWebViewClient(webViewClient);
		wvContent.getSettings().setJavaScriptEnabled(true);

		wvContent.loadUrl(url, headers);
	}

	private static boolean isSameOrigin(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		final Uri target = Uri.parse(url);
		final Uri base = Uri.parse(baseUrl);
		return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getPort() == base.getPort();
	}

	public WebView getWebView() {
		return wvContent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_web_view;
	}

	/**
	 * Overridable so that a subclass layout can hold the WebView under another id.
	 */
	protected int getWebViewId() {
		return R.id.wvContent;
	}

	/**
	 * Empty hooks called by the client after its super calls; onPageLoadingFinished runs after the
	 * loader has been stopped.
	 */
	void onPageLoadingStarted(WebView view, String url, Bitmap favicon) {}

	void onPageLoadingFinished(WebView view, String url) {}

	@Override
	protected boolean changesActivityTitle() {
		return true;
	}
}
