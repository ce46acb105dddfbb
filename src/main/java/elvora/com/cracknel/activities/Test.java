/*
 * Shows the activity_test layout and does nothing else.
 */
package elvora.com.cracknel.activities;

import android.os.Bundle;

import elvora.com.cracknel.R;

public class Test extends AbstractActivity
{
    private static final String TAG="TEST_TAG";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
