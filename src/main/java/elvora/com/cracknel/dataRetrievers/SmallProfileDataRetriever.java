/*
 * Base for paged retrievers whose responses are parsed as SmallProfile arrays; subclasses supply
 * only the request.
 */
package elvora.com.cracknel.dataRetrievers;

import elvora.com.cracknel.models.SmallProfile;

import java.lang.reflect.Type;

public abstract class SmallProfileDataRetriever extends DataRetriever<SmallProfile[]> {

    @Override
    protected Type getType() {
        return SmallProfile[].class;
    }
}
