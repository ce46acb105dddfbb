/*
 * Creates fragments reflectively from their class through the no-argument constructor, optionally
 * adding a title argument under AbstractFragment.TITLE_KEY. Any failure to instantiate is passed
 * to the caller through the declared Exception.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;

import elvora.com.cracknel.fragments.AbstractFragment;

public class FragmentCompat {

	public static <T extends AbstractFragment> T newInstance(Class<T> fragmentClass, String title) throws Exception {

		Bundle arguments = new Bundle();
		arguments.putString(AbstractFragment.TITLE_KEY, title);

		T fragment = newInstance(fragmentClass);
		fragment.setArguments(arguments);

		return fragment;
	}

	public static <T extends AbstractFragment> T newInstance(Class<T> fragmentClass) throws Exception {
		return fragmentClass.newInstance();
	}
}
