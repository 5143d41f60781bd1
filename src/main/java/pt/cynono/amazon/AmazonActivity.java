/*
 * Runs one Login with Amazon sign-in or sign-out, chosen by the "action" extra, and hands the
 * outcome back to whoever started it. onCreate starts the request and the library calls back into
 * the listeners. Each outcome goes through onResult, which packs the type, a success flag and, for
 * a successful login, the user's fields and access token into a result Intent, then finishes the
 * activity. The request context is passed the onResume event so that a pending authorize call can
 * complete when the activity comes back to the front.
 */
package pt.cynono.amazon;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import pt.shelf.ai.assistente.R;

public class AmazonActivity extends Activity {
	
	private static String LOG_TAG = AmazonActivity.class.getSimpleName();
	
	/**
	 * Created only for a login; it stays null for sign-out, and onResume relies on that.
	 */
	private RequestContext requestContext;
	private Intent results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
		// Below this level no content view is set at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // show the layout but let touches pass through
        	Log.d(LOG_TAG, "Using layout and ignoring clicks. SDK: "+Build.VERSION.SDK_INT);
			this.setContentView(R.layout.amazon_layout);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
		
		// read action parameter
        Bundle extras = this.getIntent().getExtras();
        // Without extras, or with an action other than the two known ones, nothing is started and
        // the activity stays open with no result.
        if (extras != null) {
	        String action = extras.getString("action");
	        
	        if (AmazonConnect.ACTION_LOGIN.equals(action)) {
	        	requestContext = RequestContext.create(this);
	        	requestContext.registerListener(new AuthorizeListener() {
	                @Override
	                public void onSuccess(final AuthorizeResult result) {
	                    Log.d("LWA", "Success");
	                    onResult(AmazonConnect.ACTION_LOGIN, true, result);
	                }

	                @Override
	                public void onError(final AuthError ae) {
	                    Log.d("LWA", "Error authenticating: " + ae.getMessage());
	                    onResult("error", false, null);
	                }

	                @Override
	                public void onCancel(final AuthCancellation cancellation) {
	                    Log.d("LWA", "Canceled authentication: " + cancellation.getDescription());
	                    onResult("cancel", false, null);
	                }
	            });
	        	// Asks for the profile and postal code scopes. The outcome arrives in the listener
	        	// registered just above, so registration has to come first.
	        	AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext).addScopes(ProfileScope.profile(), ProfileScope.postalCode()).build());
	        	
	        } else if (AmazonConnect.ACTION_LOGOUT.equals(action)) {
	        	// Sign-out needs no request context. Both outcomes report type "logout", and only
	        	// the success flag tells them apart.
	        	AuthorizationManager.signOut(getApplicationContext(), new Listener<Void, AuthError>() {
	                @Override
	                public void onSuccess(final Void response) {
	                	onResult(AmazonConnect.ACTION_LOGOUT, true, null);
	                }
	                @Override
	                public void onError(final AuthError authError) {
	                	onResult(AmazonConnect.ACTION_LOGOUT, false, null);
	                }
	            });
	        }
        }
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if (requestContext != null) {
	    	requestContext.onResume();
	    }
	}
	
	/**
	 * Called from every listener outcome. Error and cancel pass a null result, which is never read
	 * because the user fields are read only for a successful login. The result code is always
	 * RESULT_OK; type and success carry the outcome.
	 */
	public void onResult(String type, boolean success, AuthorizeResult result) {
		try {
			results = new Intent();
			results.putExtra("type", type);
			results.putExtra("success", success);
			if (success && AmazonConnect.ACTION_LOGIN.equals(type)) {
				results.putExtra("user_id", result.getUser().getUserId());
				results.putExtra("email", result.getUser().getUserEmail());
				results.putExtra("name", result.getUser().getUserName());
				results.putExtra("user_id", result.getUser().getUserId());
				results.putExtra("access_token", result.getAccessToken());
			}
			// When the activity is hosted inside a parent activity, the result has to be set on
			// the parent for the caller to receive it.
			if (this.getParent() == null) {
				setResult(RESULT_OK, results);
			} else {
				this.getParent().setResult(RESULT_OK, results);
			}
			this.finish();
		} catch(Exception e) {
			Log.e(LOG_TAG, "Error sending results: "+e.getMessage());
		}
	}
}
