/*
 * Loads typefaces by file name from the assets "fonts/" folder and caches each one in a static
 * map. Each name is read from assets once, and the cached Typeface is returned afterwards.
 */
package elvora.com.cracknel.helpers;

import android.graphics.Typeface;

import elvora.com.cracknel.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class FontsFactory {

    public static Map<String, Typeface> typefaceMap = new HashMap<String, Typeface>();


    public static Typeface getFont(String name) {
        if(!typefaceMap.containsKey(name)){
            Typeface tf = Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "fonts/" + name);
            typefaceMap.put(name, tf);
        }
        return typefaceMap.get(name);
    }

}
