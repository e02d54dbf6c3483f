package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Eagerly created singleton over the app_pref_name preferences file, which is separate from
 * PrefsHelper's file.
 */
public class StorageHelper {

    public SharedPreferences.Editor editor;
    public static StorageHelper sharedInstance = new StorageHelper();
    public SharedPreferences appPrefs;


    /**
     * This is a getter of the singleton pattern.
     * @return returns the shared instance of StorageHelper.
     */
    public static StorageHelper getInstance() {
        return sharedInstance;
    }


    /**
     * Get an attribute of a boolean type from the shared preferences file.
     * @param attr The attribute you want to get.
     * @param def The default value of the attribute if everything goes wrong.
     * @param context Is used to get the app's shared preferences file.
     * @return Returns the value of the attribute if exists. Else returns the default value. (boolean).
     */
    public Boolean getBooleanPref(String attr, boolean def, Context context) {
        // The preferences are bound on first use with whatever context is passed; later calls
        // ignore their context.
        if (appPrefs == null) {
            appPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }

        return appPrefs.getBoolean(attr, def);
    }




    /**
     * Get an attribute of an int type from the shared preferences file.
     * @param attr The attribute you want to get.
     * @param def The default value of the attribute if everything goes wrong.
     * @param context Is used to get the app's shared preferences file.
     * @return Returns the value of the attribute if exists. Else returns the default value. (int).
     */
    public int getIntPref(String attr, int def, Context context) {
        if (appPrefs == null) {
            appPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }

        return appPrefs.getInt(attr, def);
    }


    /**
     * Get an attribute of a string type from the shared preferences file.
     * @param attr The attribute you want to get.
     * @param def The default value of the attribute if everything goes wrong.
     * @param context Is used to get the app's shared preferences file.
     * @return Returns the value of the attribute if exists. Else returns the default value. (string).
     */
    public String getStringPref(String attr, String def, Context context) {
        if (appPrefs == null) {
            appPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }

        return appPrefs.getString(attr, def);
    }


    /**
     * Save an attribute of a boolean type to the shared preferences file.
     * @param attr The attribute you want to save.
     * @param value The value you want to save.
     * @param context Is used to get the app's shared preferences file.
     */
    public void putBooleanPref(String attr, Boolean value, Context context) {
        if (appPrefs == null) {
            appPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }

        // commit writes synchronously on the calling thread; its success result is discarded.
        editor = appPrefs.edit();
        editor.putBoolean(attr, value);
        editor.commit();
    }



    /**
     * Save an attribute of a int type to the shared preferences file.
     * @param attr The attribute you want to save.
     * @param value The value you want to save.
     * @param context Is used to get the app's shared preferences file.
     */
    public void putIntPref(String attr, int value, Context context) {
        if (appPrefs == null) {
            appPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }

        editor = appPrefs.edit();
        editor.putInt(attr, value);
        editor.commit();
    }


    /**
     * Save an attribute of a string type to the shared preferences file.
     * @param attr The attribute you want to save.
     * @param value The value you want to save.
     * @param context Is used to get the app's shared preferences file.
     */
    public void putStringPref(String attr, String value, Context context) {
        if (appPrefs == null) {
            appPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_pref_name), Context.MODE_PRIVATE);
        }

        editor = appPrefs.edit();
        editor.putString(attr, value);
        editor.commit();
    }

    // Shorter names some callers use for the same prefs.
    public Boolean getBoolean(String attr, boolean def, Context context) { return getBooleanPref(attr, def, context); }
    public void putBoolean(String attr, Boolean value, Context context) { putBooleanPref(attr, value, context); }
    public String getString(String attr, String def, Context context) { return getStringPref(attr, def, context); }
    public void putInt(String attr, int value, Context context) { putIntPref(attr, value, context); }

    /**
     * Copies the file into an UnSeen folder on external storage, overwriting any file of the same
     * name, and returns the destination path.
     */
    public static String copyToExternal(File src) throws IOException {
        File dst = new File(Environment.getExternalStorageDirectory().toString() + "/UnSeen", src.getName());
        // The mkdirs and createNewFile results are ignored; failure shows up later as an
        // IOException when opening the output.
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        if (!dst.exists())
            dst.createNewFile();
        // This input is opened before the try, so an exception from the output side still closes
        // it in finally.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;

        String result;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            // A single transferFrom call may copy fewer bytes than requested; the returned count
            // is not checked.
            outChannel.transferFrom(inChannel, 0L, inChannel.size());
            result = String.valueOf(dst);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }

        }

        return result;
    }
}
