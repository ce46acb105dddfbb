/*
 * Base for the app's fragments: it inflates a subclass's layout once, keeps that root view across
 * view recreations, and sets the activity title when the subclass asks for it. It also gives empty
 * hooks that subclasses override for network, shared-element, click and lifecycle events. The host
 * context is captured in onAttach, and the helpers that use it need the fragment to be attached. A
 * connectivity broadcast receiver is registered in onResume and unregistered in onPause; its
 * events reach subclasses through networkStateChanged and onlineStateChanged. On destroy it
 * cancels queued Volley requests carrying this class's TAG.
 */
package elvora.com.cracknel.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import elvora.com.cracknel.activities.AbstractActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.dialogs.AppBaseDialogFragment;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;

import java.util.List;

public abstract class AbstractFragment extends Fragment implements TextView.OnEditorActionListener {

  public static final String TAG = "AbstractFragment";
  private static final long ANIMATION_LENGTH = 300;

  public static final String TITLE_KEY = "TITLE_KEY";
  public static final String NETWORK_CHANGE_INTENT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

  private boolean isFirstLaunch = true;
  private View rootView;
  /**
   * Context from the latest onAttach; it is null until the first attach, and getLastActivity casts
   * it, so the host must be an AbstractActivity.
   */
  private Context lastContext;
  /**
   * On each broadcast it reads the currently active network from ConnectivityManager and hands it
   * to networkStateChanged; a null NetworkInfo means there is no active network.
   */
  private BroadcastRegistrator networkStateChangeListener = new BroadcastRegistrator() {
    @Override
    public void onReceive(Context context, Intent intent) {
      ConnectivityManager connectivityManager
          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      networkStateChanged(activeNetworkInfo);
    }
  };

  /**
   * Reduces the network info to one flag: online only when there is an active network that reports
   * itself connected, so null gives false.
   */
  protected void networkStateChanged(NetworkInfo networkInfo) {
    boolean online = networkInfo != null && networkInfo.isConnected();
    onlineStateChanged(online);
  }

  protected void onlineStateChanged(boolean online) {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupSharedElementsListeners();
  }

  /**
   * Registering here and unregistering in onPause keeps the receiver paired with the resumed
   * state, so network changes are delivered only while the fragment is resumed.
   */
  @Override
  public void onResume() {
    super.onResume();
    networkStateChangeListener.register(getLastContext(),
                                        NETWORK_CHANGE_INTENT_ACTION);
  }

  @Override
  public void onPause() {
    super.onPause();
    networkStateChangeListener.unregister(getLastContext());
  }

  /**
   * Cancels every request in the shared Volley queue tagged "AbstractFragment". A subclass that
   * declares its own TAG field hides this one but does not change the value used here.
   */
  @Override
  public void onDestroy() {
    VolleyRpcSingleton.getInstance().getRequestQueue().cancelAll(TAG);
    super.onDestroy();
  }

  private void setupSharedElementsListeners() {
    setupForFragments();
  }

  private void setupForActivities() {
    getLastActivity().getWindow().getSharedElementEnterTransition()
                     .addListener(new SimpleTransitionListener() {
                       @Override
                       public void onTransitionStart(Transition transition) {
                         AbstractFragment.this.onActivityEnterTransitionStart(transition);
                       }

                       @Override
                       public void onTransitionEnd(Transition transition) {
                         AbstractFragment.this.onActivityEnterTransitionEnd(transition);
                       }
                     });

    getLastActivity().getWindow().getSharedElementExitTransition()
                     .addListener(new SimpleTransitionListener() {
                       @Override
                       public void onTransitionStart(Transition transition) {
                         AbstractFragment.this.onActivityExitTransitionStart(transition);
                       }

                       @Override
                       public void onTransitionEnd(Transition transition) {
                         AbstractFragment.this.onActivityExitTransitionEnd(transition);
                       }
                     });
  }

  /**
   * Registers an enter shared-element callback. It keeps the default behavior through super and
   * then forwards start and end to the protected hooks below.
   */
  private void setupForFragments() {
    setEnterSharedElementCallback(new SharedElementCallback() {
      @Override
      public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements,
          List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames,
                                   sharedElements,
                                   sharedElementSnapshots);
        AbstractFragment.this.onSharedElementStart(sharedElementNames,
                                                   sharedElements,
                                                   sharedElementSnapshots);
      }

      @Override
      public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements,
          List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames,
                                 sharedElements,
                                 sharedElementSnapshots);
        AbstractFragment.this.onSharedElementEnd(sharedElementNames,
                                                 sharedElements,
                                                 sharedElementSnapshots);
      }
    });
  }

  protected void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements,
      List<View> sharedElementSnapshots) {
  }

  protected void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements,
      List<View> sharedElementSnapshots) {
  }

  protected void onActivityExitTransitionStart(Transition transition) {
  }

  protected void onActivityExitTransitionEnd(Transition transition) {
  }

  protected void onActivityEnterTransitionStart(Transition transition) {
  }

  protected void onActivityEnterTransitionEnd(Transition transition) {
  }

  protected Context getLastContext() {
    return lastContext;
  }

  public AbstractActivity getLastActivity() {
    return (AbstractActivity) getLastContext();
  }

  public int getTransition() {
    return android.R.transition.fade;
  }

  /**
   * The layout is inflated only while no root view exists. Later calls, such as when the fragment
   * comes back from the back stack, return the same root view, so onRootViewCreated and
   * onFirstLaunch run once per fragment instance. The title is applied to the activity on every
   * call when changesActivityTitle is true.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (isFirstLaunch(savedInstanceState)) {
      rootView = inflater.inflate(getLayoutId(), container, false);
      onRootViewCreated(savedInstanceState);
      onFirstLaunch();
      isFirstLaunch = false;
    }

    if (changesActivityTitle()) {
      getLastActivity().setTitle(getTitle());
    }
    return rootView;
  }

  /**
   * Ignores the saved state and decides only on whether the root view has been inflated; a
   * subclass may override this to change when the layout is rebuilt.
   */
  protected boolean isFirstLaunch(Bundle savedInstanceState) {
    return rootView == null;
  }

  protected void onFirstLaunch() {
  }

  protected void onRootViewCreated(Bundle savedInstanceState) {
  }

  protected abstract int getLayoutId();

  /**
   * All given views share one listener, which routes clicks to onViewClicked; subclasses override
   * that method and tell the views apart.
   */
  protected void registerClickableViews(View... views) {
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onViewClicked(view);
      }
    };

    for (View view : views) {
      view.setOnClickListener(listener);
    }
  }

  protected void onViewClicked(View view) {
  }

  /**
   * Searches the retained root view, so it has to be called after onCreateView has inflated the
   * layout, as in onRootViewCreated.
   */
  protected <T extends View> T findViewById(int id) {
    return rootView.findViewById(id);
  }

  protected void registerLastField(TextView view) {
    if (view != null) {
      view.setOnEditorActionListener(this);
    }
  }

  /**
   * On the Done action it hides the keyboard and clears focus. It returns false so the editor's
   * default handling still runs.
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      getLastActivity().hideSoftKeyboard();
      v.clearFocus();
    }
    return false;
  }

  public boolean onBackPressed() {
    return false;
  }

  /**
   * Falls back to the literal "blank title" when the fragment was created without arguments. With
   * arguments but no title entry, the result is null.
   */
  public String getTitle() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      return arguments.getString(TITLE_KEY);
    } else {
      return "blank title";
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Log.d(TAG, "onAttach");
    lastContext = context;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  protected boolean changesActivityTitle() {
    return false;
  }

  /**
   * Returns false and shows nothing when a fragment with that tag already exists in the activity's
   * fragment manager, which prevents duplicate dialogs. Otherwise it shows the dialog through this
   * fragment's own fragment manager and returns true.
   */
  public boolean showDialog(AppBaseDialogFragment dialogFragment, String message,
      String tag) {
    FragmentManager activityFragmentManager = getLastActivity().getSupportFragmentManager();
    Fragment fragmentByTag = activityFragmentManager.findFragmentByTag(tag);
    if (fragmentByTag != null) {
      return false;
    }
    FragmentManager fragmentManager = getFragmentManager();
    dialogFragment.show(fragmentManager, tag, message);
    return true;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Hides the soft keyboard whenever the fragment stops, so it does not stay open after the user
   * leaves this screen.
   */
  @Override
  public void onStop() {
    super.onStop();
    getLastActivity().hideSoftKeyboard();
  }

  public void refresh() {
  }

  /**
   * Gives the transition listeners above empty cancel, pause and resume callbacks, so each
   * listener only implements start and end.
   */
  private abstract class SimpleTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
  }
}
