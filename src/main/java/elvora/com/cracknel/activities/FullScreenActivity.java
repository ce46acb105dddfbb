/*
 * Base activity that hides the system bars in onCreate. Subclasses override hideNavigation or
 * hideStatusBar to return false to keep that bar.
 */
package elvora.com.cracknel.activities;

import android.os.Bundle;
import android.view.View;

public class FullScreenActivity extends AbstractActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();

        // With immersive sticky, a swipe shows the bars briefly, after which they hide again.
        // Layout stable is set whether or not either bar is hidden.
        int hideFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if(hideNavigation())
        {
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if(hideStatusBar())
        {
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        decorView.setSystemUiVisibility(hideFlags);
    }

    protected boolean hideNavigation()
    {
        return true;
    }

    protected boolean hideStatusBar()
    {
        return true;
    }
}
