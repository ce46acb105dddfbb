/*
 * Drives a menu list in a caller-supplied RecyclerView: onCreate registers a broadcast receiver
 * and fills the list from MenuItemsFactory, and onDestroy unregisters it and clears the highlight.
 * A tapped row is marked selected and its MenuItems constant is passed to the listener, except
 * SETTINGS, which opens the settings screen for a result. refresh, initViews and clearSelection
 * dereference the adapter, so onCreate must run before them.
 */
package elvora.com.cracknel.fragments.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.activities.SettingsActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.viewModels.GenericViewModel;

public class MenuFragment implements
        SimpleRVAdapter.Listener {

    public static final String TAG = "MenuFragment";
    public static final int SETTINGS_REQUEST_CODE = 2;

    private boolean isFirstSelection = true;
    private MenuItemsFactory.MenuItems selectedMenuItem = null;
    private RecyclerView rvMenu = null;
    /**
     * Any broadcast sent under this class's canonical name redraws every row from the existing
     * view models; it does not rebuild them from the factory.
     */
    private BroadcastRegistrator listUpdateReceiver = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };
    private MenuItemSelectedListener menuItemSelectedListener = null;

    public MenuFragment(RecyclerView recyclerView, MenuItemSelectedListener menuItemSelectedListener) {
        this.rvMenu = recyclerView;
        rvMenu.setLayoutManager(new LinearLayoutManager(rvMenu.getContext()));
        this.menuItemSelectedListener = menuItemSelectedListener;
    }

    private RecyclerView getRecyclerView(){
        return rvMenu;
    }

    public boolean isFirstSelection() {
        return isFirstSelection;
    }

    public void setFirstSelection(boolean firstSelection) {
        isFirstSelection = firstSelection;
    }

    public void onCreate() {
        // Senders must use the canonical class name as the key; onDestroy unregisters with the
        // same context.
        listUpdateReceiver.register(rvMenu.getContext(), this.getClass().getCanonicalName());
        onRecyclerViewCreated();
    }

    public void onDestroy() {
        listUpdateReceiver.unregister(rvMenu.getContext());
        clearSelection();
    }

    public MenuItemsFactory.MenuItems getSelectedMenuItem() {
        return selectedMenuItem;
    }

    public void setSelectedMenuItem(MenuItemsFactory.MenuItems selectedMenuItem) {
        this.selectedMenuItem = selectedMenuItem;
    }

    /**
     * Each call installs a fresh adapter, which drops any previous selection, then redraws row 0
     * through initViews.
     */
    protected void onRecyclerViewCreated() {
        SimpleRVAdapter adapter = new SimpleRVAdapter(this);
        adapter.addAll(getItems());

        rvMenu.setAdapter(adapter);

        setupViews();
        initViews();
    }

    private void setupViews() {

    }

    private GenericViewModel[] getItems() {
        return MenuItemsFactory.createMenuItemsViewModels(rvMenu.getContext());
    }

    public void refresh() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void initViews() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) recyclerView.getAdapter().notifyItemChanged(0);
    }

    /**
     * Resets every row's selected flag and redraws the whole list; the adapter must be a
     * SimpleRVAdapter for the cast to succeed.
     */
    public void clearSelection() {
        if (getRecyclerView() != null) {
            SimpleRVAdapter adapter = (SimpleRVAdapter) getRecyclerView().getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.getItem(i).setIsSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public interface MenuItemSelectedListener {
        boolean onMenuItemSelected(MenuItemsFactory.MenuItems menuItem);
    }

    /**
     * Stores the last MenuItems passed to registerMenuItem, overwriting any earlier one;
     * subclasses decide in commitChange what to do with it.
     */
    public abstract static class FragmentChangeRegistrator {
        protected MenuItemsFactory.MenuItems selectedMenuItem;

        public abstract void commitChange();

        public void registerMenuItem(MenuItemsFactory.MenuItems menuItem) {
            selectedMenuItem = menuItem;
        }
    }

    @Override
    public void onItemSelected(int position, final View view, BaseRVAdapter adapter, RecyclerView.ViewHolder holder) {
        // Clearing first keeps at most one row highlighted; it also runs for SETTINGS, so opening
        // settings leaves no row selected.
        clearSelection();
        // Row position is used as the enum ordinal: row 0 is the first declared constant and row 3
        // the fourth, so the factory's item order must match the enum order; a position past the
        // enum's size throws ArrayIndexOutOfBoundsException.
        final MenuItemsFactory.MenuItems menuItem = MenuItemsFactory.MenuItems.values()[position];
        if (menuItem != MenuItemsFactory.MenuItems.SETTINGS) {
            adapter.getItem(position).setIsSelected(true);
            adapter.notifyItemChanged(position);
            menuItemSelectedListener.onMenuItemSelected(menuItem);
        } else {
            // The list's context must be an Activity for this cast; the result returns to that
            // activity with request code 2.
            SettingsActivity.startMeForResult((Activity) rvMenu.getContext(), MenuFragment.SETTINGS_REQUEST_CODE);
        }
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder holder) {
        return false;
    }
}
