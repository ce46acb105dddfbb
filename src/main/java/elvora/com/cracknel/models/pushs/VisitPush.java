/*
 * Defines the visit push type. It is built from either a system push Bundle or an XMPP extension
 * element, and both are parsed by PushMessage. The title is a fixed string resource and the body
 * inserts the visitor's name. Tapping opens DynamicInitialFragmentActivity hosting
 * VisitorsListFragment, and getListObject turns the push into a SmallProfile that can be added to
 * a list.
 */
package elvora.com.cracknel.models.pushs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.fragments.main.visitors.VisitorsListFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.SmallProfile;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

/**
 * Push for a profile visit. It opens the visitors list and adds to the visits badge.
 */
public class VisitPush extends PushMessage {
    public VisitPush(Bundle bundle) {
        super(bundle);
    }

    public VisitPush(DefaultExtensionElement element) {
        super(element);
    }

    @Override
    public String getPushTitle(Context context) {
        return context.getString(R.string.new_visit);
    }

    @Override
    public Intent createIntent(Context context) {
        // Passes the fragment class to host, plus its simple name, to the activity's intent
        // factory.
        return DynamicInitialFragmentActivity.createIntent(context, VisitorsListFragment.class, VisitorsListFragment.class
                .getSimpleName());
    }

    @Override
    public Class getFragmentClass() {
        return VisitorsListFragment.class;
    }

    @Override
    public String getPushBody(Context context) {
        // getUsername is the visitor's name read from the push data.
        return context.getString(R.string.visit_notification_title_template, getUsername());
    }

    @Override
    public Serializable getListObject() {
        // The visitor becomes a SmallProfile with id, name, age, image and favorite flag copied;
        // friendship state stays null.
        return new SmallProfile(this);
    }

    @Override
    public void saveBadge() {
        UnreadableDataHandler.addVisitsBadge();
    }

    @Override
    public int getPushCode() {
        return 400;
    }
}
