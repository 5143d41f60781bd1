/*
 * Cordova plugin that opens another installed app: "show" looks up the launch intent for the
 * package name in the first argument and starts it. Any other action returns false.
 */
package pt.shelf.ai;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AppOpener extends CordovaPlugin {
    private static final String LOG_TAG = AppOpener.class.getSimpleName();
    public static final String ACTION_SHOW = "show";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean returnValue = false;

        // launches the app with the given package name
        if (ACTION_SHOW.equals(action)) {
            String packageName = args.getString(0);
            Intent launchIntent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            // The intent is null when the package is not installed or has no launcher activity;
            // then nothing starts, but the callback is still closed with NO_RESULT, so the script
            // cannot tell whether the app opened.
            if (launchIntent != null) {
                cordova.getActivity().startActivity(launchIntent);
            }

            PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
            res.setKeepCallback(false);
            callbackContext.sendPluginResult(res);

            returnValue = true;
        }

        return returnValue;
    }

}
