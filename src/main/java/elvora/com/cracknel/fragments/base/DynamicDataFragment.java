/*
 * Loads a paged list from a DataRetriever and shows it through a view-model adapter, switching
 * between the list, an empty placeholder and a progress bar. onRootViewCreated sets up an
 * endless-scroll listener, the retriever and the adapter. initialConfig fetches the first 10
 * items, and onLoadMore fetches 10 more per page while online. Going from offline to online clears
 * the list and reloads it. A broadcast registrator, kept from onCreate to onDestroy, adds or
 * removes single items pushed from elsewhere. Subclasses convert raw items T into view models Q.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.custom.views.NetworkStateView;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.helpers.broadcasts.ListScreensBroadcastRegistrator;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.listeners.EndlessRecyclerOnScrollListener;
import elvora.com.cracknel.viewModels.GenericViewModel;

import java.util.List;

public abstract class DynamicDataFragment<T, F extends ListItemViewHolder, Q extends GenericViewModel<?, F>> extends BaseListFragment implements SimpleRVAdapter.Listener<Q, F> {

	/**
	 * Starts true so that the first online notification triggers the initial load.
	 */
	private boolean wasOffline = true;
	private BaseRVAdapter<F, Q> adapter;
	private ProgressBar pbListLoader;
	protected NetworkStateView networkStateView = null;

	protected DataRetriever<T[]> dataRetriever = null;

	/**
	 * Broadcast items added are placed at the top of the list; items deleted are removed at the
	 * position findItemsPosition reports.
	 */
	private ListScreensBroadcastRegistrator<T> listScreensBroadcastRegistrator = new ListScreensBroadcastRegistrator<T>() {
		@Override
		public void needToAddItem(T item) {
			onItemAdded(item);
		}

		@Override
		public void needToDeleteItem(T item) {
			onItemDeleted(item);
		}
	};

	public BaseRVAdapter<F, Q> getAdapter() {
		return adapter;
	}

	protected void onItemAdded(T item) {
		if (adapter != null) {
			// An empty list means the placeholder was showing, so the list is revealed before
			// inserting at index 0. The scroll is posted so it runs after the new row has been
			// laid out.
			if (getAdapter().getItemCount() == 0) {
				showRecyclerView(true);
			}

			getAdapter().addItem(0, convertToViewModel(item));
			getAdapter().notifyItemInserted(0);

			getRecyclerView().post(new Runnable() {
				@Override
				public void run() {
					getRecyclerView().smoothScrollToPosition(0);
				}
			});
		}
	}

	/**
	 * Returns 0 by default. Subclasses override this to locate the item, and returning -1 makes
	 * onItemDeleted skip removal.
	 */
	protected int findItemsPosition(T item, BaseRVAdapter<F, Q> adapter) {
		return 0;
	}

	protected void onItemDeleted(T item) {
		final int position = findItemsPosition(item, getAdapter());

		if (position != -1) {
			getAdapter().removeItem(position);
			getAdapter().notifyItemRemoved(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration and unregistration both depend on needListBroadcastReceiver, so its answer
		// must not change over the fragment's life. getClass() passes the concrete subclass to the
		// registrator.
		if (needListBroadcastReceiver()) {
			listScreensBroadcastRegistrator.register(getLastContext(), getClass());
		}
	}

	@Override
	public void onDestroy() {
		if (needListBroadcastReceiver()) {
			listScreensBroadcastRegistrator.unregister(getLastContext());
		}

		super.onDestroy();
	}

	protected void loadLocalData() {}

	protected void addItems(T... items) {

		List<Q> result = convertToViewModels(items);
		// The range starts at the old count, so 10 existing rows plus 5 new ones notify positions
		// 10 to 14.
		final int positionStart = getAdapter().getItemCount();
		getAdapter().addAll(result);
		getAdapter().notifyItemRangeInserted(positionStart, result.size());
	}

	protected boolean needListBroadcastReceiver() {
		return true;
	}

	protected boolean needTimeWatcher() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected abstract Q convertToViewModel(T item);

	protected abstract List<Q> convertToViewModels(T... items);

	protected abstract DataRetriever<T[]> getDataRetriever();


	@Override
	protected void onRootViewCreated(Bundle savedInstanceState) {
		super.onRootViewCreated(savedInstanceState);

		pbListLoader = findViewById(R.id.pbListLoader);
		networkStateView = findViewById(R.id.networkStateView);
		// Page requests are dropped while offline, because onLoadMore is called only when the app
		// reports a network connection.
		final EndlessRecyclerOnScrollListener onScrollListener = new EndlessRecyclerOnScrollListener(getRecyclerView().getLayoutManager()) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				if (MyApplication.getInstance().isConnectedToNetwork()) {
					DynamicDataFragment.this.onLoadMore(page);
				}
			}
		};

		getRecyclerView().addOnScrollListener(onScrollListener);

		// The retriever and adapter must exist before onlineStateChanged or refresh reach
		// initialConfig and getAdapter.
		dataRetriever = getDataRetriever();

		adapter = createAdapter();
		setAdapter(adapter);
	}

	@Override
	protected void onlineStateChanged(boolean isOnline) {
		super.onlineStateChanged(isOnline);

		if (networkStateView != null) {
			networkStateView.showView(isOnline);

			if (isOnline) {

				if (wasOffline) {
					if (getAdapter().getItemCount() != 0) {
						getAdapter().removeAll();
					}

					Log.d("AbstractFragment", "onlineStateChanged: ");
					initialConfig();
				}
				wasOffline = false;
			} else {
				if (getAdapter().getItemCount() == 0) {
					showRecyclerView(false);
					hideProgress();
					loadLocalData();
				}
				wasOffline = true;
			}
		}
	}

	protected BaseRVAdapter<F, Q> createAdapter() {
		return new SimpleRVAdapter<>(this);
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	protected void initialConfig() {

		showProgress();

		// The first page uses offset 0 and limit 10. Later pages use executeNext with only a
		// limit, so continuing from the last offset is left to the retriever.
		retrieveData(0, 10, new DataRetriever.DataIsRetrievedListener<T[]>() {

			@Override
			public void onDataRetrieved(T[] retrieved) {

				// An empty result shows the placeholder, as an error does.
				if (retrieved.length == 0) {
					showRecyclerView(false);
				}
				else {
					showRecyclerView(true);
					addItems(retrieved);
				}

				hideProgress();
				onInitialDataRetrieved();
			}

			@Override
			public void onError() {
				showRecyclerView(false);
				hideProgress();
			}
		});
	}

	protected void onInitialDataRetrieved() {}

	protected void showRecyclerView(boolean show) {

		final RecyclerView recyclerView = getRecyclerView();

		// Does nothing until both the list and the placeholder container exist.
		if (recyclerView != null && vgEmptyDataPlaceholdersContainer != null) {

			recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
			vgEmptyDataPlaceholdersContainer.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The page number from the scroll listener is not passed on; retrieveNext asks only for the
	 * next 10.
	 */
	public void onLoadMore(final int page) {

		showProgress();

		retrieveNext(10, new DataRetriever.DataIsRetrievedListener<T[]>() {

			@Override
			public void onDataRetrieved(T[] retrieved) {
				addItems(retrieved);

				hideProgress();
			}

			@Override
			public void onError() {
				hideProgress();
			}
		});
	}

	protected void retrieveData(int offset, int limit, DataRetriever.DataIsRetrievedListener<T[]> dataIsRetrievedListener) {
		dataRetriever.execute(offset, limit, dataIsRetrievedListener);
	}

	protected void retrieveNext(int limit, DataRetriever.DataIsRetrievedListener<T[]> dataIsRetrievedListener) {
		dataRetriever.executeNext(limit, dataIsRetrievedListener);
	}

	protected void showProgress() {
		pbListLoader.setVisibility(View.VISIBLE);
	}

	protected void hideProgress() {
		pbListLoader.setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
		// Clears every row, then reloads from offset 0 through initialConfig.
		super.refresh();
		getAdapter().removeAll();
		initialConfig();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_dynamic_list;
	}
}
