/*
 * Holds one profile search's criteria and turns them into paged requests. A single static instance
 * is shared. Every getBuilder call replaces it with a fresh, empty one, the Builder setters write
 * into it directly, and getInstance returns it, creating an empty one if none exists. A non-empty
 * user name selects a search by name; otherwise the filter fields are sent.
 */
package elvora.com.cracknel.dataRetrievers;

import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.SearchedUser;
import elvora.com.cracknel.models.SmallProfile;

import java.lang.reflect.Type;

public class SearchProfileDataRetriever extends DataRetriever<SmallProfile[]> {
    /**
     * Shared search state; release clears it so the next getInstance starts from empty criteria.
     */
    private static SearchProfileDataRetriever instance = null;

    private String userName;
    private String gender;
    private int ageFrom;
    private int ageTo;
    private String postcode;
    private String countryName;
    private String country;
    private boolean online;

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    /**
     * A stored 0 means unset and becomes 18. This getter writes the field, and getRpcRequestBuilder
     * reads the bounds through it and getAgeTo.
     */
    public int getAgeFrom() {
        if (this.ageFrom == 0) {
            this.ageFrom = 18;
        }
        return ageFrom;
    }

    public int getAgeTo() {
        if (this.ageTo == 0) {
            this.ageTo = 99;
        }
        return ageTo;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }

    public boolean isOnline() {
        return online;
    }

    public static SearchProfileDataRetriever getInstance() {
        if (instance == null) {
            // Constructing the Builder is what creates the instance; the returned Builder is
            // discarded.
            SearchProfileDataRetriever.getBuilder();
        }
        return instance;
    }

    public static void release() {
        SearchProfileDataRetriever.instance = null;
    }

    @Override
    protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
        if (this.userName != null && this.userName.length() > 0) {
            // The name search ignores gender, ages, postcode, country and the online flag.
            return getEndpoint().searchProfilesByUsername(this.userName, page, pageSize, false);
        } else {
            // Age bounds go through the getters, so unset bounds become 18 and 99. A null country
            // is sent as an empty string and any other is lowercased, e.g. "DE" becomes "de".
            return getEndpoint().searchProfile(this.gender,
                    getAgeFrom(), getAgeTo(), this.postcode,
                    this.country != null ? this.country.toLowerCase() : "",
                    this.online,
                    page, pageSize, false);
        }
    }

    @Override
    protected Type getType() {
        // Responses are parsed as SearchedUser arrays.
        return SearchedUser[].class;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
            // Each new Builder discards any previous criteria by replacing the shared instance.
            SearchProfileDataRetriever.instance = new SearchProfileDataRetriever();
        }

        public Builder setUserName(String userName) {
            // Setters write straight into the shared instance, so anyone already holding it sees
            // the change before build is called.
            SearchProfileDataRetriever.instance.userName = userName;
            return this;
        }

        public Builder setGender(String gender) {
            SearchProfileDataRetriever.instance.gender = gender;
            return this;
        }

        public Builder setAgeFrom(int ageFrom) {
            SearchProfileDataRetriever.instance.ageFrom = ageFrom;
            return this;
        }

        public Builder setAgeTo(int ageTo) {
            SearchProfileDataRetriever.instance.ageTo = ageTo;
            return this;
        }

        public Builder setPostcode(String postcode) {
            SearchProfileDataRetriever.instance.postcode = postcode;
            return this;
        }

        public Builder setCountry(String country) {
            SearchProfileDataRetriever.instance.country = country;
            return this;
        }

        public Builder setOnline(boolean online) {
            SearchProfileDataRetriever.instance.online = online;
            return this;
        }

        /**
         * Returns the shared instance, the same one getInstance returns until getBuilder or
         * release runs again.
         */
        public SearchProfileDataRetriever build() {
            return SearchProfileDataRetriever.instance;
        }
    }
}
