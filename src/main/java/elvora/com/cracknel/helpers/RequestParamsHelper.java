/*
 * Holds fixed values sent with server requests. getDeviceArg builds the device argument as a JSON
 * string, for example {"os":"android","deviceId":<Build.MODEL>}.
 */
package elvora.com.cracknel.helpers;

import android.os.Build;

import com.google.gson.JsonObject;

/**
 * Class with static information, which is sent in a request to the server.
 *
 */
public final class RequestParamsHelper {

    private RequestParamsHelper() {}

    public static final String OS_STRING = "android";
    /**
     * This is the phone model name, so every device of the same model reports the same value.
     */
    public static final String DEVICE_ID = android.os.Build.MODEL;
    public static final String GOOGLE_LOGIN_PROVIDER = "google";
    public static final String FB_LOGIN_PROVIDER     = "facebook";

    public static String getDeviceArg() {
        JsonObject deviceObj = new JsonObject();
        deviceObj.addProperty("os", OS_STRING);
        deviceObj.addProperty("deviceId", Build.MODEL);
        return deviceObj.toString();
    }
}
