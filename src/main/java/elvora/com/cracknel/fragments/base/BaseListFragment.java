/*
 * Base for list screens that use a CustomRecyclerView in the fragment_dynamic_list layout, with an
 * empty-data placeholder (text and image) and an optional per-item action dialog. Subclasses
 * supply the placeholder content, which onRecyclerViewCreated binds once the views exist. To use
 * the dialog, subclasses override getDialogItems and getDialogActionClickedListener, then call
 * showActionDialog.
 */
package elvora.com.cracknel.fragments.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.CustomRecyclerView;
import elvora.com.cracknel.dialogs.ListItemActionDialog;
import elvora.com.cracknel.fragments.RecyclerViewFragment;

public abstract class BaseListFragment extends RecyclerViewFragment<CustomRecyclerView> implements CustomRecyclerView.ItemCountChangedListener {

	/**
	 * Combined with the item position to tag each dialog shown, e.g. "DIALOG_TAG13" for position
	 * 13.
	 */
	public static final String DIALOG_TAG = "DIALOG_TAG1";

	protected TextView tvEmptyDataPlaceholder;
	protected ImageView ivEmptyDataPlaceholder;
	protected ViewGroup vgEmptyDataPlaceholdersContainer;
	protected ListItemActionDialog listItemActionDialog = null;

	/**
	 * Dismisses only the dialog most recently built by showActionDialog, and does nothing if none
	 * has been shown.
	 */
	protected void cancelDialog() {
		if (listItemActionDialog != null) {
			listItemActionDialog.dismiss();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_dynamic_list;
	}

	@Override
	protected int getRecyclerViewId() {
		return R.id.recyclerView;
	}

	protected abstract String getEmptyListPlaceholderText();

	protected abstract Drawable getEmptyListPlaceholderDrawable();

	@Override
	protected void onRecyclerViewCreated(Bundle savedInstanceState) {
		tvEmptyDataPlaceholder = findViewById(R.id.tvEmptyDataPlaceholder);
		vgEmptyDataPlaceholdersContainer = findViewById(R.id.vgEmptyDataPlaceholdersContainer);
		ivEmptyDataPlaceholder = findViewById(R.id.ivEmptyDataPlaceholder);
		// The subclass placeholder getters are called here, so they must already work once the
		// root views exist.
		ivEmptyDataPlaceholder.setImageDrawable(getEmptyListPlaceholderDrawable());
		tvEmptyDataPlaceholder.setText(getEmptyListPlaceholderText());
	}

	/**
	 * Relies on onRecyclerViewCreated having run, since the placeholder view is found there.
	 */
	public void showEmptyListText() {
		tvEmptyDataPlaceholder.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemCountChanged(int newCount) {

	}

	@Override
	protected boolean changesActivityTitle() {
		return false;
	}

	protected boolean hasActionDialog() {
		return false;
	}

	/**
	 * A new dialog is built on every call and replaces the field, so cancelDialog reaches only the
	 * latest one. The base item and listener getters return null, so subclasses must override them
	 * before using this.
	 */
	protected void showActionDialog(String title, int position) {
		listItemActionDialog = new ListItemActionDialog.Builder(getLastContext())
				.setIconBackgroundColor(ContextCompat.getColor(getLastContext(), R.color.list_action_dialog_item_icon_bg_color))
				.setItems(getDialogItems(position))
				.setListener(getDialogActionClickedListener())
				.build();

		listItemActionDialog.setPosition(position);

		showDialog(listItemActionDialog, title, DIALOG_TAG + position);
	}

	protected ListItemActionDialog.DialogItem[] getDialogItems(int position) {
		return null;
	}

	protected ListItemActionDialog.ListItemActionClickedListener getDialogActionClickedListener() {
		return null;
	}


}
