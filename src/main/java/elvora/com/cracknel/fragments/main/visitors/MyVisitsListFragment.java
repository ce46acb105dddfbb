/*
 * Reuses the visitors list screen, including its action menu and badge handling, but loads the
 * profiles the current user has visited instead.
 */
package elvora.com.cracknel.fragments.main.visitors;

import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dataRetrievers.SmallProfileDataRetriever;
import elvora.com.cracknel.models.SmallProfile;

public class MyVisitsListFragment extends VisitorsListFragment {
    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        // The page and pageSize values are ignored, so every call builds the same request.
        return new SmallProfileDataRetriever() {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
                return getEndpoint().getMyVisitsProfiles(false);
            }
        };
    }
}
