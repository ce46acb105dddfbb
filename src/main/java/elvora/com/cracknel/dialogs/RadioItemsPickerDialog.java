/*
 * Single-choice list dialog. Subclasses supply the labels, a header text and an initial index.
 * onRootViewCreated wraps the labels in RadioItemViewModels, shows them in a vertical RecyclerView
 * and preselects the initial index when it is in range. A row tap goes through onItemSelected to
 * setSelected, which clears every row, marks one and keeps its Label in selectedItem. Save passes
 * that label's text, or "" when nothing is selected, to the listener and closes. The listener is
 * expected to be set before Save is tapped.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;
import elvora.com.cracknel.viewModels.RadioItemViewModel;
import elvora.com.cracknel.viewModels.RadioItemViewModel.RadioItemViewHolder;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

/**
 * Base dialog that lets the user pick one label out of a list of radio items.
 * The children classes have to provide the items, the list header text and the
 * initial selection; the picked label is passed to the OnActionDoneListener.
 */
public abstract class RadioItemsPickerDialog extends ParentAlertDialog
        implements SimpleRVAdapter.Listener<RadioItemViewModel, RadioItemViewHolder> {

    /**
     * The argument read by getInitialValue; Bundle.getString returns null when the key was never
     * put.
     */
    public static final String KEY_INITIAL_TEXT = "KEY_INITIAL_TEXT";

    private RecyclerView rvList = null;
    private TextView tvListHeader = null;

    private SimpleRVAdapter adapter = null;
    private Label selectedItem = null;
    /**
     * Receives the selected label text when Save is tapped.
     */
    private OnActionDoneListener onActionDoneListener;

    protected String getInitialValue() {
        return getArguments().getString(KEY_INITIAL_TEXT);
    }

    @Override
    protected void onPositiveButtonClicked(View v) {

        // This is null until a row is selected, for example when the initial index is -1 and no
        // row was tapped, and the listener then gets "".
        Label selectedLabel = getSelectedItem();
        onActionDoneListener
                .onActionDone(selectedLabel == null
                        ? ""
                        : selectedLabel.getLabel());
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNegativeButtonClicked(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        rvList = findViewById(R.id.rvList);
        tvListHeader = findViewById(R.id.tvListHeader);
        tvListHeader.setText(getListHeaderText());
        rvList.setLayoutManager(new LinearLayoutManager(getLastContext()));
        // getItems() is called here, once each time the root view is created.
        adapter = new SimpleRVAdapter(ViewModelsCompat
                .createViewModels(RadioItemViewModel.class,
                        getItems()
                ), this);
        rvList.setAdapter(adapter);

        // Only a valid index preselects a row: with 3 items, index 2 selects the last row, while
        // -1 or 3 leaves nothing selected.
        int initialItemIndex = getInitialItemIndex();
        if (initialItemIndex > -1
                && adapter != null
                && initialItemIndex < adapter.getItemCount()) {
            setSelected(initialItemIndex);
        }
    }

    protected String getItem(int position) {
        // Each row wraps a Label; its label value is returned, as Save passes it.
        return ((Label) adapter.
                getItem(position)
                .getItem()).getLabel();
    }

    /**
     * Clearing all rows first keeps at most one row marked. notifyDataSetChanged rebinds every row
     * so the radio states refresh. The position must be a valid adapter index.
     */
    public void setSelected(int position) {
        unselectAll();
        RadioItemViewModel currentSelected = (RadioItemViewModel) adapter.getItem(position);
        currentSelected.setIsSelected(true);
        adapter.notifyDataSetChanged();
        selectedItem = currentSelected.getItem();
    }

    /**
     * Also clears selectedItem, so getSelectedItem returns null until the next setSelected.
     */
    protected void unselectAll() {
        adapter.unSelectAll();
        selectedItem = null;
    }

    protected Label getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onItemSelected(int position, View view,
                               BaseRVAdapter<RadioItemViewHolder,
                                       RadioItemViewModel> adapter,
                               RadioItemViewHolder vh) {
        setSelected(position);
    }

    @Override
    public boolean onItemLongClicked(int position, View view,
                                     BaseRVAdapter<RadioItemViewHolder,
                                             RadioItemViewModel> adapter,
                                     RadioItemViewHolder vh) {
        // Returns false, so long clicks are reported as not handled.
        return false;
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<RadioItemViewHolder, RadioItemViewModel> adapter, RadioItemViewHolder vh) {

    }

    public void setOnActionDoneListener(OnActionDoneListener onActionDoneListener) {
        this.onActionDoneListener = onActionDoneListener;
    }

    /**
     * An index into getItems(); a negative or out-of-range value means no row is preselected.
     */
    protected abstract int getInitialItemIndex();

    protected abstract Label[] getItems();

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_radio_items;
    }

    protected abstract String getListHeaderText();

    @Override
    protected int getNegativeButtonId() {
        return R.id.tvCancel;
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.tvSave;
    }
}
