/*
 * Serves a fixed, prebuilt set of AbstractFragment pages to a ViewPager, taking each page title
 * from the fragment's getTitle. The varargs constructor copies the fragments into its own list.
 * The list constructor keeps the caller's list, so changes to it alter what getItem and getCount
 * report.
 */
package elvora.com.cracknel.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import elvora.com.cracknel.fragments.AbstractFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for ViewPager.
 *
 * Used to supply with Fragments
 */
public class SimpleFragmentsAdapter<T extends AbstractFragment> extends FragmentPagerAdapter {

  private List<T> fragmentsList;

  public SimpleFragmentsAdapter(FragmentManager fm, T... fragments) {
    super(fm);
    this.fragmentsList = new ArrayList<>(Arrays.asList(fragments));
  }

  public SimpleFragmentsAdapter(FragmentManager fm, List<T> fragments) {
    super(fm);
    this.fragmentsList = fragments;
  }

  @Override public Fragment getItem(int position) {
    // FragmentPagerAdapter asks for a fragment only when none is attached for this position, so
    // these instances are used the first time each page is built.
    return fragmentsList.get(position);
  }

  @Override public int getCount() {
    return fragmentsList.size();
  }

  @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
  }

  @Override public CharSequence getPageTitle(int position) {
    final T fragmentsItem = (T) getItem(position);
    return fragmentsItem.getTitle();
  }
}
