/*
 * Contract for setComponentEnabled, which can throw DefaultAppException, and for listing enabled
 * package names.
 */
package app.defaultapps;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface DefaultAppHandler {
    void setComponentEnabled(Context context, ComponentName componentName, int flags) throws DefaultAppException;

    List<String> getEnabledPackages();
}
