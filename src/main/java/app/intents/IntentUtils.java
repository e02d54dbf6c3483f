package app.intents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

    // True if at least one broadcast receiver can handle the intent
    public static boolean hasBroadcastReceivers(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for no extra match filtering; a null result is treated the same as an empty
        // list.
        List<ResolveInfo> infos = packageManager.queryBroadcastReceivers(intent, 0);
        return infos != null && infos.size() > 0;
    }

}
