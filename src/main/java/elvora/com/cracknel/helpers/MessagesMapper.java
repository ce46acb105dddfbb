/*
 * Maps numeric server error codes to message texts read from the error_messages raw JSON resource.
 * That resource is an object whose "errorMessages" array holds entries with "code" and "text". The
 * map is static: it is built on the first lookup and reused after that. Each call to fillHashMap
 * replaces it with a newly parsed one.
 */
package elvora.com.cracknel.helpers;

import android.content.Context;

import elvora.com.cracknel.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesMapper {

    private static final String errorMessagesKey = "errorMessages";
    private static final String codeKey = "code";
    private static final String textKey = "text";

    private static Map<Integer, String> errorMessagesMap;

    public static Map<Integer, String> fillHashMap(Context mContext) throws JSONException {
        errorMessagesMap = new HashMap<>();
        final String json = HashTools.readJsonData(mContext, R.raw.error_messages);

        JSONObject jsonObject=new JSONObject(json);
        JSONArray array=jsonObject.getJSONArray(errorMessagesKey);
        for (int i=0;i<array.length();i++){
            JSONObject object=array.getJSONObject(i);
            int code=object.getInt(codeKey);
            String text=object.getString(textKey);
            // If a code appears twice, the text of its last entry wins.
            errorMessagesMap.put(code, text);
        }

        return errorMessagesMap;
    }

    private static String getMessageByCode(Context mContext, int code){
        if (errorMessagesMap==null){
            try {
                fillHashMap(mContext);
            } catch (JSONException e) {
                e.printStackTrace();
                // The field was assigned before parsing began, so after a failure later lookups
                // use whatever entries were read and do not parse again.
                return mContext.getString(R.string.unknown_error);
            }
        }
        // Codes missing from the file also fall back to the generic unknown-error string.
        if (errorMessagesMap.containsKey(code))
            return errorMessagesMap.get(code);
        else
            return mContext.getString(R.string.unknown_error);
    }
}
