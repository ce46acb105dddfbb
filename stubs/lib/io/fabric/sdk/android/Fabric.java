package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Fabric's start-up entry point. The crash and analytics service is outside and is
 * not rebuilt: the kits are only logged, nothing is sent.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "with: " + Arrays.toString(kits));
    }
}
