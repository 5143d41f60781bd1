/*
 * Cordova plugin entry for Amazon sign-in. execute starts the sign-in activity with a login or
 * logout action and leaves the JavaScript callback open. onActivityResult turns the returned
 * Intent into a JSON event on that same callback. Only one callback is held, so a new call
 * replaces the one still waiting.
 */
package pt.cynono.amazon;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonConnect extends CordovaPlugin {

	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_LOGOUT = "logout";

	/**
	 * Used to pick this plugin's answer out of all the activity results delivered to it.
	 */
	private static final int ACTIVITY_REQUEST_CODE = 45681;
	private static final String LOG_TAG = AmazonConnect.class.getSimpleName();

	private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (AmazonConnect.ACTION_LOGIN.equals(action)) {
        	this.callbackContext = callbackContext;
        	Intent intent = new Intent(this.cordova.getActivity().getApplicationContext(), AmazonActivity.class);
        	intent.putExtra("action", AmazonConnect.ACTION_LOGIN);
        	this.cordova.startActivityForResult(this, intent, AmazonConnect.ACTIVITY_REQUEST_CODE);

		    // NO_RESULT with the callback kept tells Cordova that an answer will follow later,
		    // from onActivityResult.
		    PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
    		res.setKeepCallback(true);
    		callbackContext.sendPluginResult(res);
            return true;
        } else if (AmazonConnect.ACTION_LOGOUT.equals(action)) {
        	this.callbackContext = callbackContext;
        	Intent intent = new Intent(this.cordova.getActivity().getApplicationContext(), AmazonActivity.class);
        	intent.putExtra("action", AmazonConnect.ACTION_LOGOUT);
        	cordova.startActivityForResult(this, intent, AmazonConnect.ACTIVITY_REQUEST_CODE);

        	PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
    		res.setKeepCallback(true);
    		callbackContext.sendPluginResult(res);
            return true;
        }
        return false;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// resultCode is not checked because AmazonActivity always answers with RESULT_OK. A back
    	// press or a killed AmazonActivity gives no data, which is answered as a cancel.
    	if (requestCode == AmazonConnect.ACTIVITY_REQUEST_CODE) {
			if (data == null) {
				// Such an Intent has no success extra, so success reads as false and the event is
				// just {type: "cancel"}.
				data = new Intent().putExtra("type", "cancel");
			}
			try {
				JSONObject event = new JSONObject();
				boolean success = data.getBooleanExtra("success", false);
				event.put("type", data.getStringExtra("type"));
				// User fields and the token are added only for a successful login. The success
				// flag itself is not put in the event, so errors, cancels and logouts send the
				// type alone.
				if (success && AmazonConnect.ACTION_LOGIN.equals(data.getStringExtra("type"))) {
					event.put("user_id", data.getStringExtra("user_id"));
					event.put("email", data.getStringExtra("email"));
					event.put("name", data.getStringExtra("name"));
					event.put("access_token", data.getStringExtra("access_token"));
				}

				PluginResult pr = new PluginResult(PluginResult.Status.OK, event);
				// The callback is kept open after this answer too.
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			} catch(JSONException e) {
				Log.e(AmazonConnect.LOG_TAG, "Error sending JSON response: "+e.getMessage());
			}
    	}
	}
}
