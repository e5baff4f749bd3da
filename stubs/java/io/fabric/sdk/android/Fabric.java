// Stand-in for Fabric (io.fabric.sdk.android.Fabric): accepts the kits, keeps nothing, only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        Log.d("Fabric", "crash reporting stand-in: " + kits.length + " kit(s) ignored");
        return new Fabric();
    }
}
