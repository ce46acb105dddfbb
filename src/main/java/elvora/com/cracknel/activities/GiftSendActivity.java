/*
 * Hosts the gift-sending flow for one recipient, whose SmallProfile is passed through startMe.
 * Fragments reach the recipient through getSmallProfile. The first fragment is the gift categories
 * list, titled with the gifts categories string.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.main.gifts.GiftsCategoriesFragment;
import elvora.com.cracknel.models.SmallProfile;

public class GiftSendActivity extends DynamicToolbarActivity
{
    public static final String KEY_SMALL_PROFILE = "KEY_SMALL_PROFILE";
    /**
     * Null until onCreate reads the extra, so getSmallProfile returns null before then.
     */
    private SmallProfile smallProfile = null;

    @Override
    protected AbstractFragment getInitialFragment()
    {
        try
        {
            return FragmentCompat.newInstance(GiftsCategoriesFragment.class, getString(R.string.gifts_categories));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If creating the fragment throws, the error is logged and null is returned.
        return null;
    }

    public static void startMe(Activity activity, SmallProfile smallProfile)
    {
        Intent intent = new Intent(activity, GiftSendActivity.class);
        // Read back with getSerializableExtra under the same key in onCreate.
        intent.putExtra(KEY_SMALL_PROFILE, smallProfile);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        smallProfile = (SmallProfile)getIntent().getSerializableExtra(KEY_SMALL_PROFILE);
    }

    public SmallProfile getSmallProfile()
    {
        return smallProfile;
    }

    @Override
    protected String getInitialFragmentTag()
    {
        return "GiftsCategoriesFragment";
    }
}
