/*
 * Reuses the received-gifts list for gifts the user has sent. It keeps the same item type, view
 * model, tap handling and badge clearing, but requests pages from getOutgoingGifts and gives the
 * details screen the sent label instead of the received one.
 */
package elvora.com.cracknel.fragments.main.gifts;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.models.ReceivedGiftItem;

import java.lang.reflect.Type;

public class OutgoingGiftsListFragment extends IncomingGiftsListFragment {

    @Override
    protected DataRetriever<ReceivedGiftItem[]> getDataRetriever() {
        return new DataRetriever<ReceivedGiftItem[]>() {
            @Override
            protected RpcRequestBuilder<ReceivedGiftItem[]> getRpcRequestBuilder(int page, int pageSize) {
                return getEndpoint().getOutgoingGifts(page, pageSize);
            }

            @Override
            protected Type getType() {
                return ReceivedGiftItem[].class;
            }
        };
    }

    @Override
    protected String getActionString() {
        // This value goes into the details bundle under GIFT_ACTION_KEY through the inherited
        // onItemSelected.
        return getString(R.string.gifts_sent);
    }

}
