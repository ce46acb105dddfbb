/*
 * Push notification for an incoming poke. It is built through PushMessage's constructors from
 * either an XMPP extension element or a Bundle and adds only presentation: a title and body from
 * string resources, an intent opening IncomingPokesListFragment in DynamicInitialFragmentActivity,
 * a SmallProfile for list display, a poke badge increment and push code 500.
 */
package elvora.com.cracknel.models.pushs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.fragments.main.pokes.IncomingPokesListFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.utils.Math;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

public class PokePush extends PushMessage {
    public static final String BADGE_KEY = "Pokes";

    public PokePush(Bundle bundle) {
        super(bundle);
    }


    public PokePush(DefaultExtensionElement element) {
        super(element);
    }


    @Override
    public String getPushTitle(Context context) {
        return context.getString(R.string.new_poke);
    }

    @Override
    public Intent createIntent(Context context) {
        return DynamicInitialFragmentActivity.createIntent(context, IncomingPokesListFragment.class, IncomingPokesListFragment.class
                .getSimpleName());
    }

    @Override
    public Class getFragmentClass() {
        return IncomingPokesListFragment.class;
    }

    @Override
    public String getPushBody(Context context) {
        return context.getString(R.string.poke_notification_title_template, getUsername());

    }

    @Override
    public Serializable getListObject() {
        return new SmallProfile(this);
    }

    @Override
    public void saveBadge() {
        UnreadableDataHandler.addPokeBadge();
    }

    /**
     * Chooses one template from the notification_pokes array, passing 0 and length minus one as
     * bounds to the app's Math.random, and replaces the literal "%1$s" with the sender's username.
     * For an empty array it returns the new_message string.
     */
    public String getRandomMessage(Context context) {
        String[] messages = context.getResources().getStringArray(R.array.notification_pokes);
        String defaultValue = context.getString(R.string.new_message);
        return messages.length > 0 ? messages[Math.random(0, messages.length - 1)].replace("%1$s", getUsername
                ()) : defaultValue;
    }
    @Override
    public int getPushCode() {
        return 500;
    }
}
