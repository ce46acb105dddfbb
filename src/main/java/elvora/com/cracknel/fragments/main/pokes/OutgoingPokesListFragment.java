/*
 * Lists the pokes the signed-in user sent, reusing the incoming list's placeholder, row actions
 * and badge clearing, and changing only the data source to getOutgoingPokes with the same page and
 * page size.
 */
package elvora.com.cracknel.fragments.main.pokes;

import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dataRetrievers.SmallProfileDataRetriever;
import elvora.com.cracknel.models.SmallProfile;

public class OutgoingPokesListFragment extends IncomingPokesListFragment {


    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        return new SmallProfileDataRetriever() {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
                return getEndpoint().getOutgoingPokes(page, pageSize);
            }
        };
    }
}
