package elvora.com.cracknel.models;

import java.util.List;

/**
 * Country offered for registration and search. Codes are lower-case and matched without regard
 * to case. A postcode is valid when it matches postcode_regex, or, for a country without one,
 * when it is one of its postcodes.
 */
public class Country {
    public static final Country GERMAN = new Country("de", "Germany", "[0-9]{5}");

    private String code;
    private String name;
    private String[] postcodes;
    private String postcode_regex;

    public Country() {
    }

    private Country(String code, String name, String postcode_regex) {
        this.code = code;
        this.name = name;
        this.postcode_regex = postcode_regex;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String[] getPostcodes() {
        return postcodes;
    }

    public static String[] getCountriesNames(List<Country> countries) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        return names;
    }

    public static Country findCountryByCode(String code, List<Country> countries) {
        for (Country country : countries) {
            if (country.getCode().equalsIgnoreCase(code)) {
                return country;
            }
        }
        return null;
    }

    public static Country findCountryByName(String name, List<Country> countries) {
        for (Country country : countries) {
            if (country.getName().equals(name)) {
                return country;
            }
        }
        return null;
    }

    public static boolean isValidPostCodeForCountry(String postcode, Country country) {
        if (country.postcode_regex != null) {
            return postcode.matches(country.postcode_regex);
        }
        for (String current : country.getPostcodes()) {
            if (current.equalsIgnoreCase(postcode)) {
                return true;
            }
        }
        return false;
    }
}
