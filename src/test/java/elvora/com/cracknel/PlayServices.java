package elvora.com.cracknel;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Play services app, which the host lacks: the app's availability check answers
 * as on a phone that has it (robolectric.properties applies this to all tests). The Play services
 * SDKs still find no Play services to talk to, as on a device that is offline.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServices {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
