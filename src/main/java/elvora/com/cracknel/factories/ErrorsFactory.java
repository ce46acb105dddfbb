/*
 * Turns numeric error codes into messages read from a bundled JSON resource. The code-to-text map
 * is parsed on the first lookup and cached in a static field for the rest of the process. Codes
 * with no entry, and a failed parse, both yield the generic unknown-error string. The public
 * constants name codes that other code compares against.
 */
package elvora.com.cracknel.factories;

import android.content.Context;

import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.HashTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorsFactory {

    /**
     * Null until the first getMessageByCode call triggers fillHashMap.
     */
    private static Map<Integer, String> errorMessagesMap;

    public static final int ErrorNotEnoughCoins = -2;
    public static final int ErrorFriendshipIsPending = -14;

    public static final int ErrorRegisterPostcodeUnknown = -27;
    public static final int ErrorRegisterPostcodeIsEmpty = -34;
    public static final int ErrorRegisterUsernameFailure = -35;
    public static final int ErrorRegisterPasswordFailure = -36;
    public static final int ErrorRegisterPostcodeLength = -38;

    private static final String errorMessagesKey = "errorMessages";
    private static final String codeKey = "code";
    private static final String textKey = "text";

    /**
     * Expects an object whose "errorMessages" array holds entries with an int "code" and a string
     * "text"; if a code appears twice, the later entry replaces the earlier.
     */
    private static Map<Integer, String> fillHashMap(Context context) throws JSONException {
        errorMessagesMap = new HashMap<>();
        String dataFromFile = HashTools.readJsonData(context, R.raw.error_messages);
        JSONObject json = new JSONObject(dataFromFile);
        JSONArray errorMessagesJsonArray = json.getJSONArray(errorMessagesKey);
        for (int i=0; i<errorMessagesJsonArray.length(); i++) {
            JSONObject item = errorMessagesJsonArray.getJSONObject(i);
            int code = item.getInt(codeKey);
            String text = item.getString(textKey);
            errorMessagesMap.put(code, text);
        }
        return errorMessagesMap;
    }

    /**
     * Example: code -2 returns the text stored for -2 in the resource; a code missing from the
     * file returns the unknown_error string.
     */
    public static String getMessageByCode(Context context, int code) {
        if (errorMessagesMap == null) {
            try {
                fillHashMap(context);
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure returns the generic message for this call instead of throwing.
                return context.getString(R.string.unknown_error);
            }
        }
        if (errorMessagesMap.containsKey(code)) {
            return errorMessagesMap.get(code);
        } else {
            return context.getString(R.string.unknown_error);
        }
    }
}
