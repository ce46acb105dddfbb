// Stand-in for the old Android support library's FragmentActivity, which Glide 3 names in its
// with(...) overloads and instanceof checks: only the name. No screen of the app is one, so Glide
// takes its plain Activity path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
