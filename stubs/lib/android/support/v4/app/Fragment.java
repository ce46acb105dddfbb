// Stand-in for the old Android support library's Fragment, which Glide 3 names in its
// with(...) overloads: only the name, so that those overloads resolve. The app's screens are AndroidX.
package android.support.v4.app;

public class Fragment {
}
