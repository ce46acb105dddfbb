/*
 * Lists the gifts of one category in a two-column grid and sends the chosen one to the recipient
 * given in the arguments. Clicking an item's action view stores it in selectedGift and opens
 * GiftTextEnterDialog, whose onSend callback leads to sendGift and an RPC with recipient id, gift
 * id and text. On success the user's coins are replaced with the server's count, the list is
 * unselected, the gift is broadcast to the outgoing list, a coins-updated broadcast goes out,
 * selectedGift is cleared and a dialog finishes the activity. selectedGift is shared by the click,
 * menu and response handlers.
 */
package elvora.com.cracknel.fragments.main.gifts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.evaluation.EvaluationUtils;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dialogs.CoinsAlertDialog;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.GiftTextEnterDialog;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.helpers.broadcasts.ListScreensBroadcastRegistrator;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.GiftItem;
import elvora.com.cracknel.models.ReceivedGiftItem;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.GiftItemViewModel;
import elvora.com.cracknel.viewModels.GiftItemViewModel.GiftItemViewHolder;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GiftsStoreFragment extends DynamicDataFragment<GiftItem, GiftItemViewHolder, GiftItemViewModel> implements GiftTextEnterDialog.GiftDialogActionsListener {

    /**
     * Private key: only newInstance writes the category id, and the retriever reads it.
     */
    private static final String CATEGORY_ID_KEY = "CATEGORY_ID_KEY";
    public static final String KEY_SMALL_PROFILE = "KEY_SMALL_PROFILE";

    public static final String TAG = "GiftsStoreFragment";

    /**
     * The gift chosen by the last action-view click; null means none, which makes
     * showGiftTextDialog show a toast instead of the dialog. Cleared after a successful send.
     */
    private GiftItemViewModel selectedGift;

    /**
     * Recipient read from the arguments in onCreate; sendGift dereferences it, so the fragment
     * must be built through newInstance with a non-null profile.
     */
    private SmallProfile smallProfile = null;

    @Override
    protected DataRetriever<GiftItem[]> getDataRetriever() {
        return new DataRetriever<GiftItem[]>() {
            @Override
            protected RpcRequestBuilder<GiftItem[]> getRpcRequestBuilder(int page, int pageSize) {
                // Read on each request; getInt yields 0 when the key is missing. page and pageSize
                // are ignored, so one call returns the whole category.
                int categoryId = getArguments().getInt(CATEGORY_ID_KEY);
                return getEndpoint().getGifts(categoryId);
            }

            @Override
            protected Type getType() {
                return GiftItem[].class;
            }
        };
    }

    @Override
    protected List<GiftItemViewModel> convertToViewModels(GiftItem[] data) {
        // One GiftItemViewModel per gift, built through ViewModelsCompat.
        return ViewModelsCompat.createViewModels(GiftItemViewModel.class, data);
    }

    @Override
    protected GiftItemViewModel convertToViewModel(GiftItem item) {
        return new GiftItemViewModel(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options callbacks so actionSend can reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Read here, before any click can trigger sendGift.
        smallProfile = (SmallProfile) getArguments().getSerializable(KEY_SMALL_PROFILE);
    }

    /******************************************************************************************
    **                                        Constructor                                    **
    ******************************************************************************************/

    public static GiftsStoreFragment newInstance(int categoryId, SmallProfile smallProfile) {
        Bundle args = new Bundle();
        // The category id is stored as an int and the profile as a Serializable, matching the
        // getInt and getSerializable reads.
        args.putInt(CATEGORY_ID_KEY, categoryId);
        args.putSerializable(KEY_SMALL_PROFILE, smallProfile);
        GiftsStoreFragment fragment = new GiftsStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // A regular two-column grid, unlike the staggered grid of the categories screen.
        return new GridLayoutManager(getLastContext(), 2);
    }

    /******************************************************************************************
    **                                        Override                                       **
    ******************************************************************************************/

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<GiftItemViewHolder, GiftItemViewModel> adapter, GiftItemViewHolder holder) {
        // Only the action view selects a gift; plain item taps do nothing.
        selectedGift = adapter.getItem(position);
        showGiftTextDialog();
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_gift_list);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_gifts_found_for_selected_category);
    }

    @Override
    public String getTitle() {
        return getString(R.string.gifts_store);
    }

    /**
     * Empty override: this fragment adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the same text dialog as the action view, or a toast when nothing is selected;
        // super runs in both cases and supplies the result.
        if (item.getItemId() == R.id.actionSend) {
            showGiftTextDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showGiftTextDialog() {
        if (selectedGift == null) {
            Toast.makeText(getLastContext(), R.string.no_gift_selected, Toast.LENGTH_SHORT).show();
        } else {
            // The gift's image and name go to the dialog, and this fragment is its actions
            // listener so onSend comes back here.
            GiftTextEnterDialog.newInstance(this, selectedGift.getItem().getImage()).show(getFragmentManager(), "GiftTextEnterDialog", this.selectedGift.getItem().getName());
        }
    }

    private void sendGift(String giftText) {
        // A TypeToken keeps the generic GenericResponse<Coin> type for parsing, which a class
        // literal cannot express.
        Type type = new TypeToken<GenericResponse<Coin>>() {}.getType();
        // Both values are dereferenced at once: smallProfile must be set, and selectedGift must
        // still hold the gift chosen when the dialog opened.
        int recipientId = smallProfile.getUserId();
        int giftId = selectedGift.getItem().getId();
        RpcRequestBuilder<GenericResponse<Coin>> rpcRequestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance()
                .getAPI())
                .sendGift(recipientId, giftId, giftText);

        // Queued through the singleton with the parse type and two listeners; success and failure
        // arrive as separate callbacks.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), type, rpcRequestBuilder, new Response.Listener<GenericResponse<Coin>>() {
            @Override
            public void onResponse(GenericResponse<Coin> response) {
                if (response.isSuccess()) {

                    /**
                     * Evaluation check.
                     */
                    EvaluationUtils.checkForEvaluation(getLastContext());

                    /**
                     * Update current user
                     */
                    int coins = response.getData().getCoins();
                    // The coin count from the response overwrites the stored one rather than being
                    // subtracted locally: if the response data reports 40, the user has 40
                    // regardless of the gift's price.
                    User user = MyApplication.getInstance().getSignedInUser();
                    user.setCoins(coins);
                    MyApplication.getInstance().updateSignedInUser(user);

                    // The list is unselected before selectedGift is cleared; the broadcast below
                    // still needs selectedGift.
                    unselectList();

                    /**
                     * Broadcast to outgoing gifts fragment
                     */
                    ListScreensBroadcastRegistrator.sendAddBroadcast(getLastContext(), ReceivedGiftItem.createGift(selectedGift.getItem(), smallProfile), OutgoingGiftsListFragment.class);

                    /**
                     * Notify that coins were updated
                     */
                    final Intent intent = new Intent(ProfileFragment.ACTION_COINS_UPDATED);
                    // Sent after updateSignedInUser, so receivers that read the signed-in user see
                    // the new count.
                    getLastContext().sendBroadcast(intent);

                    /**
                     * Clear selected gift
                     */
                    selectedGift = null;

                    // Confirming this dialog finishes the whole activity, ending the send flow.
                    DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.gift_sent), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getLastActivity().finish();
                        }
                    }).show();
                } else {
                    // Probably not enough coins
                    if (response.getId() == -2) {
                        // Reached only when the failed response's id is -2; any other failed
                        // response falls to the toast below.
                        CoinsAlertDialog coinsAlertDialog = CoinsAlertDialog.newInstance();
                        coinsAlertDialog.show(getFragmentManager(), "CoinsAlertDialog", getString(R.string.not_enough_coins_title));
                    } else {
                        Toast.makeText(getLastActivity(), R.string.could_not_send_gift, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or parse failures show a fixed toast; selectedGift and the list
                // selection stay as they were, so sending can be tried again.
                Toast.makeText(getLastActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void unselectList() {
        // Clears the adapter's selection, then redraws all rows so no item still appears selected.
        getAdapter().unSelectAll();
        getAdapter().notifyDataSetChanged();
    }

    /******************************************************************************************
    **                                     Override and empty                                **
    ******************************************************************************************/

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<GiftItemViewHolder, GiftItemViewModel> adapter, GiftItemViewHolder holder) {
        return false;
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<GiftItemViewHolder, GiftItemViewModel> adapter, GiftItemViewHolder holder) {

    }

    @Override
    public void onSend(String giftText) {
        // Dialog callback: the entered text is passed on unchanged.
        sendGift(giftText);
    }

    @Override
    public void onLoadMore(int page) {

    }
}
