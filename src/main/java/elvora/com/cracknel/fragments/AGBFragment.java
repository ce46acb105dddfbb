/*
 * Shows a terms-of-use HTML page through StaticHtmlFragment and adds a link that opens
 * RevocationActivity. The link view is found and wired when the root view is created, and it is
 * made visible only after the page has finished loading.
 */
package elvora.com.cracknel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.RevocationActivity;

public class AGBFragment extends StaticHtmlFragment implements View.OnClickListener {

  public static final String TAG = "AGBFragmentTAG";

  private TextView tvLinkToRevocation;

  /**
   * Puts the title and page URL into the argument bundle, under the keys the base classes read
   * them back with.
   */
  public static AGBFragment newInstance(String url, String title) {

    Bundle bundle = new Bundle();
    bundle.putString(TITLE_KEY, title);
    bundle.putString(URL_KEY, url);

    AGBFragment fragment = new AGBFragment();
    fragment.setArguments(bundle);

    return fragment;
  }


  @Override
  protected void onRootViewCreated(Bundle savedInstanceState) {
    super.onRootViewCreated(savedInstanceState);

    tvLinkToRevocation = findViewById(R.id.tvLinkToRevocation);
    tvLinkToRevocation.setOnClickListener(this);

  }

  @Override
  protected void onPageLoadingFinished(WebView view, String url) {
    super.onPageLoadingFinished(view, url);

    tvLinkToRevocation.setVisibility(View.VISIBLE);

  }

  /**
   * Replaces the title from the arguments with the fixed terms-of-use string resource.
   */
  @Override
  public String getTitle() {
    return getString(R.string.terms_of_use);
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(getLastActivity(), RevocationActivity.class);
    startActivity(intent);
  }

  @Override
  protected boolean changesActivityTitle() {
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_agb;
  }

}
