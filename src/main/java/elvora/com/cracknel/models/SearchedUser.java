package elvora.com.cracknel.models;

/**
 * A search result; it is read into SmallProfile lists, so it only names the parsed type.
 */
public class SearchedUser extends SmallProfile {
}
