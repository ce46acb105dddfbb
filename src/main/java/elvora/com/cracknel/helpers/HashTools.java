/*
 * Two static helpers: an MD5 digest rendered as lowercase hex, and a reader that loads a raw
 * resource into a String.
 */
package elvora.com.cracknel.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashTools {

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps the signed byte to 0–255. For example, byte -1 gives
                // "ff", and 10 gives "a", which the loop pads to "0a". The 16 digest bytes
                // therefore always yield 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String readJsonData(Context context, int resourceId){
        String json = "";
        try {
            InputStream is = context.getResources().openRawResource(resourceId);

            // The buffer is sized from available() and filled by a single read. The bytes are then
            // decoded with the default charset.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // After an IOException the initial empty string is returned.
        return json;
    }
}
