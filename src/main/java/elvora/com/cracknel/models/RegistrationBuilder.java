/*
 * Keeps a single builder for the whole process that the registration screens fill one step at a
 * time through chained setters. getInstance creates it on first use. newInstance swaps in an empty
 * one, so a new registration does not inherit earlier fields. build returns an inner Result tied
 * to this builder, so Result reads the fields live and does not keep a copy: a setter called after
 * build still changes what the Result returns. Social sign-in data can be merged in through
 * setFacebookResponseJson, which keeps the current values where the answer lacks a key.
 */
package elvora.com.cracknel.models;

import org.json.JSONObject;

import java.io.File;

import elvora.com.cracknel.helpers.HashTools;

/**
 * Collects the registration data over the registration screens; one shared instance until
 * newInstance starts over. The password is kept as typed, and the built Result gives its md5.
 */
public class RegistrationBuilder {

    /**
     * Null until the first getInstance or newInstance call; both static methods assign it.
     */
    private static RegistrationBuilder instance = null;

    private String username;
    private String password;
    private String email;
    private String dateOfBirth;
    private String country;
    private String zipCode;
    private String gender;
    private String searches;
    private String base64Image;
    private String city;
    private String socialToken;
    private String socialProvider;
    /**
     * Only setSocialUser changes this; setFacebookResponseJson leaves it untouched, so callers
     * mark a social sign-up themselves.
     */
    private boolean socialUser = false;
    /**
     * True means base64Image holds a picture address rather than encoded image data.
     */
    private boolean socialImage = false;
    private File localFile;

    public static RegistrationBuilder getInstance() {
        // The first call creates the builder, and later calls return that same object until
        // newInstance replaces it.
        if (instance == null) instance = new RegistrationBuilder();
        return instance;
    }

    public static RegistrationBuilder newInstance() {
        // Anyone still holding the previous builder keeps its data, but getInstance now returns
        // this empty one.
        instance = new RegistrationBuilder();
        return instance;
    }

    /**
     * Each setter stores the value as given and returns this, so a screen can chain several calls
     * on getInstance().
     */
    public RegistrationBuilder setUsername(String username) {
        this.username = username;
        return this;
    }

    public RegistrationBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegistrationBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public RegistrationBuilder setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
        return this;
    }

    public RegistrationBuilder setCountry(String country) {
        this.country = country;
        return this;
    }

    public RegistrationBuilder setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    public RegistrationBuilder setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public RegistrationBuilder setSearches(String searches) {
        this.searches = searches;
        return this;
    }

    /**
     * Base64 of a picked picture, or the address of the social picture.
     */
    public RegistrationBuilder setBase64Image(String base64Image) {
        this.base64Image = base64Image;
        return this;
    }

    public RegistrationBuilder setCity(String city) {
        this.city = city;
        return this;
    }

    public RegistrationBuilder setSocialToken(String socialToken) {
        this.socialToken = socialToken;
        return this;
    }

    public RegistrationBuilder setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
        return this;
    }

    public RegistrationBuilder setSocialUser(boolean socialUser) {
        this.socialUser = socialUser;
        return this;
    }

    public RegistrationBuilder setSocialImage(boolean socialImage) {
        this.socialImage = socialImage;
        return this;
    }

    public RegistrationBuilder setLocalFile(File localFile) {
        this.localFile = localFile;
        return this;
    }

    /**
     * Takes name, email and picture from a Facebook Graph answer; null (Google) leaves all as is.
     */
    public RegistrationBuilder setFacebookResponseJson(JSONObject response) {
        if (response != null) {
            // The current value is the fallback, so an answer without "name" keeps the username
            // already set, and one with it replaces even a typed name.
            username = response.optString("name", username);
            email = response.optString("email", email);
            // The picture is read from the nested shape {"picture":{"data":{"url":...}}}; if
            // either level is missing, the image and its flag stay as they were.
            final JSONObject picture = response.optJSONObject("picture");
            if (picture != null && picture.optJSONObject("data") != null) {
                // This overwrites any picture picked earlier. socialImage is set once a data
                // object exists, even if that object has no url key.
                base64Image = picture.optJSONObject("data").optString("url");
                socialImage = true;
            }
        }
        return this;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public boolean isSocialUser() {
        return socialUser;
    }

    public boolean isSocialImage() {
        return socialImage;
    }

    /**
     * Result is a non-static inner class, so every getter reads this builder's fields at call
     * time.
     */
    public Result build() {
        return new Result();
    }

    /**
     * The collected data as the registration calls send it.
     */
    public class Result {

        public String getUsername() {
            return username;
        }

        /**
         * md5 hex of the typed password, the form login and the chat server use too.
         */
        public String getPassword() {
            // The hash is recomputed from the raw field on every call, so a setPassword after
            // build changes the result.
            return HashTools.md5(password);
        }

        public String getEmail() {
            return email;
        }

        public String getDateOfBirth() {
            return dateOfBirth;
        }

        public String getCountry() {
            return country;
        }

        public String getZipCode() {
            return zipCode;
        }

        public String getGender() {
            return gender;
        }

        public String getSearches() {
            return searches;
        }

        public String getBase64Image() {
            return base64Image;
        }

        public String getCity() {
            return city;
        }

        public String getSocialToken() {
            return socialToken;
        }

        public String getSocialProvider() {
            return socialProvider;
        }
    }
}
