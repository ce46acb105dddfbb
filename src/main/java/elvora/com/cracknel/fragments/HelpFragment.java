/*
 * Shows a help HTML page through StaticHtmlFragment and adds a contact-support card. The card is
 * wired when the root view is created and made visible only after the page finishes loading.
 * Tapping it requests the support account's small profile from the server and, when the reply
 * arrives, opens ChatActivity with that profile.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.SmallProfile;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class HelpFragment extends StaticHtmlFragment implements View.OnClickListener {
  private View cvContactSupport;

  /**
   * Logs the URL, then stores the title and page URL in the arguments under the keys the base
   * classes read.
   */
  public static HelpFragment newInstance(String url, String title) {
    Log.d("StaticHtmlFragment", "newInstance: " + url);
    HelpFragment helpFragment = new HelpFragment();

    Bundle bundle = new Bundle();
    bundle.putString(TITLE_KEY, title);
    bundle.putString(URL_KEY, url);

    helpFragment.setArguments(bundle);
    return helpFragment;
  }

  @Override
  protected void onRootViewCreated(Bundle savedInstanceState) {
    super.onRootViewCreated(savedInstanceState);

    cvContactSupport = findViewById(R.id.cvContactSupport);
    cvContactSupport.setOnClickListener(this);
  }

  /**
   * Until this callback the card keeps the visibility the layout gives it; it becomes visible once
   * the page has loaded.
   */
  @Override
  protected void onPageLoadingFinished(WebView view, String url) {
    super.onPageLoadingFinished(view, url);

    cvContactSupport.setVisibility(View.VISIBLE);
  }

  /**
   * Each tap sends a new request. The chat opens only in the success callback, and a failed
   * request opens nothing.
   */
  @Override
  public void onClick(View v) {
    RpcRequestBuilder<SmallProfile> rpcRequestBuilder = ((EndpointAPI) VolleyRpcSingleton
        .getInstance()
        .getAPI()).getSupport(true);

    VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(),
                                                                           SmallProfile.class,
                                                                           rpcRequestBuilder,
                                                                           new Response.Listener<SmallProfile>() {
                                                                             @Override
                                                                             public void onResponse(
                                                                                 SmallProfile smallProfile) {
                                                                               ChatActivity
                                                                                   .startMe(
                                                                                       HelpFragment.this,
                                                                                       smallProfile);
                                                                             }
                                                                           }
        , new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_help;
  }
}
