/*
 * Generic single-fragment host. The intent carries the fragment class, its tag and an optional
 * title. getInitialFragment creates the fragment through FragmentCompat and gives it the intent's
 * whole extras bundle as arguments, so a caller's bundle reaches the fragment. A creation failure
 * yields null, and DynamicToolbarActivity then finishes the activity. The title extra is applied
 * in onCreate after the base class has installed the toolbar. Static helpers start the activity
 * from an activity or a fragment; the plain starts add FLAG_ACTIVITY_SINGLE_TOP, and the
 * for-result starts do not.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;

public class DynamicInitialFragmentActivity extends DynamicToolbarActivity {
    public static final String KEY_FRAGMENT_CLASS = "KEY_FRAGMENT_CLASS";
    public static final String KEY_FRAGMENT_TAG = "KEY_FRAGMENT_TAG";
    public static final String KEY_ACTIVITY_TITLE = "KEY_ACTIVITY_TITLE";


    @Override
    protected AbstractFragment getInitialFragment() {
        // The cast is unchecked and yields null if the extra is missing.
        Class<? extends AbstractFragment> fragmentClass = (Class<? extends AbstractFragment>) getIntent().getSerializableExtra(KEY_FRAGMENT_CLASS);
        AbstractFragment fragment = null;
        // Any exception during creation or argument setting is printed, and fragment is left null
        // or unconfigured.
        try {
            fragment = FragmentCompat.newInstance(fragmentClass);
            // The arguments also contain KEY_FRAGMENT_CLASS, KEY_FRAGMENT_TAG and any title keys,
            // alongside the caller's own extras.
            if (getIntent().getExtras() != null) fragment.setArguments(getIntent().getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    protected String getInitialFragmentTag() {
        // Without the extra this is null, and the fragment is then added with no tag.
        return getIntent().getStringExtra(KEY_FRAGMENT_TAG);
    }

    public static void startMeForResult(Activity activity, int requestCode, Class<? extends AbstractFragment> fragmentClass, String tag) {
        activity.startActivityForResult(createIntent(activity, fragmentClass, tag), requestCode);
    }

    public static void startMeForResult(AbstractFragment fragment, int requestCode, Class<? extends AbstractFragment> fragmentClass, String tag) {
        fragment.startActivityForResult(createIntent(fragment.getLastActivity(), fragmentClass, tag), requestCode);
    }


    public static void startMe(Activity activity, Class<? extends AbstractFragment> fragmentClass, String tag) {
        final Intent intent = createIntent(activity, fragmentClass, tag);
        // setFlags replaces any flags. With FLAG_ACTIVITY_SINGLE_TOP, an instance already on top
        // receives the intent through onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
    public static void startMe(Activity activity, Class<? extends AbstractFragment> fragmentClass, String tag, String title) {
        final Intent intent = createIntent(activity, fragmentClass, tag, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static Intent createIntent(Context context, Class<? extends AbstractFragment> fragmentClass, String tag) {
        Intent intent = new Intent(context, DynamicInitialFragmentActivity.class);
        intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClass);
        intent.putExtra(KEY_FRAGMENT_TAG, tag);
        return intent;
    }
    public static Intent createIntent(Context context, Class<? extends AbstractFragment> fragmentClass, String tag, String title) {
        Intent intent = new Intent(context, DynamicInitialFragmentActivity.class);
        intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClass);
        intent.putExtra(KEY_FRAGMENT_TAG, tag);
        // The title is stored under two keys: KEY_ACTIVITY_TITLE for this activity's onCreate, and
        // "TITLE_KEY", which reaches the fragment through its arguments.
        intent.putExtra(KEY_ACTIVITY_TITLE, title);
        intent.putExtra("TITLE_KEY", title);
        return intent;
    }

    public static void startMe(Activity activity, Class<? extends AbstractFragment> fragmentClass, String tag, Bundle bundle) {
        final Intent intent = createIntent(activity, fragmentClass, tag);
        // addFlags keeps any flags already set on the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // putExtras overwrites keys with the same name. For example, a bundle holding
        // KEY_FRAGMENT_TAG would replace the tag passed as an argument.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startMeForResult(AbstractFragment fragment, int requestCode, Class<? extends AbstractFragment> fragmentClass, String tag, Bundle bundle) {
        final Intent intent = createIntent(fragment.getLastActivity(), fragmentClass, tag);
        // Unlike the non-result starts, this intent gets no SINGLE_TOP flag.
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it installs the action bar that setTitle writes to.
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(KEY_ACTIVITY_TITLE);
        if (title != null) setTitle(title);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getDynamicFragmentHolderId());
        // The fragment in the holder may consume the back press before the activity handles it.
        if (fragment == null || !((AbstractFragment) fragment).onBackPressed()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
