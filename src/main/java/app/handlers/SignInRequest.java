/*
 * Performs one of three sign-in posts through the activity's settings object and hands the reply
 * to the UI thread, using an empty string whenever the request throws. Action 0 sends an empty
 * multipart body and passes the reply to ResponseTask with code 13. Action 1 fills the username,
 * password and gcm parts from the activity's authToken, pendingMessage and serverResponse fields.
 * Any other action sends fid_token from lastMessage along with gcm. Both of these add the position
 * and language code, then pass the reply to SignInResponseHandler with code 0 or 1 respectively.
 */
package app.handlers;

import app.callbacks.ResponseTask;

import com.lordedor.indojek.SignIn;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class SignInRequest implements Runnable
{
	public final SignIn activity;
	/**
	 * 0 and 1 select their own requests; every other value falls to the default branch.
	 */
	public final int action;
	
	@Override
	public final void run()
	{
		switch(action)
		{
			case 0:
			{	
				String responseStr;
				
				try
				{
					MultipartEntityBuilder requestBuilder = MultipartEntityBuilder.create();
					
					// No parts are added, so the request carries nothing beyond the command string
					// given to postEntity.
					HttpEntity requestEntity = requestBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
														     .build();
					
					responseStr = activity.settings.postEntity(requestEntity, "?cmd=zjdg674hiurg786yi");
				}
				catch(Exception e)
				{
					responseStr = "";
				}
				
				activity.runOnUiThread(new ResponseTask(13, activity, responseStr));
				
				break;
			}
			case 1:
			{
				String responseStr;
				
				try
				{
					MultipartEntityBuilder requestBuilder = MultipartEntityBuilder.create();
					
					requestBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
								  .addPart("username", new StringBody(activity.authToken, ContentType.TEXT_PLAIN))
								  .addPart("password", new StringBody(activity.pendingMessage, ContentType.TEXT_PLAIN))
								  .addPart("gcm", new StringBody(activity.serverResponse, ContentType.TEXT_PLAIN));
					
					// Coordinates go as whole millionths of a degree, truncated toward zero; a
					// latitude of -6.5 is sent as -6500000.
					int latitudeInt = (int)(activity.latitude * 1e6d);
					
					requestBuilder.addPart("latitude", new StringBody(String.valueOf(latitudeInt), ContentType.TEXT_PLAIN));
					
					int longitudeInt = (int)(activity.longitude * 1e6d);
					
					requestBuilder.addPart("longitude", new StringBody(String.valueOf(longitudeInt), ContentType.TEXT_PLAIN))
								  .addPart("lang", new StringBody(activity.languageCode, ContentType.TEXT_PLAIN));
					
					HttpEntity requestEntity = requestBuilder.build();
					
					responseStr = activity.settings.postEntity(requestEntity, "?cmd=abnd67ygr8iyigu");
				}
				catch(Exception e)
				{
					responseStr = "";
				}
				
				activity.runOnUiThread(new SignInResponseHandler(activity, responseStr, 0));
				
				break;
			}
			default:
			{
				String responseStr;
				
				try
				{
					MultipartEntityBuilder requestBuilder = MultipartEntityBuilder.create();
					
					requestBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
								  .addPart("fid_token", new StringBody(activity.lastMessage, ContentType.TEXT_PLAIN))
								  .addPart("gcm", new StringBody(activity.serverResponse, ContentType.TEXT_PLAIN));
				
					// Uses the same encoding as action 1, so both sign-in posts send position in
					// one format.
					int latitudeInt = (int)(activity.latitude * 1e6d);
					
					requestBuilder.addPart("latitude", new StringBody(String.valueOf(latitudeInt), ContentType.TEXT_PLAIN));
					
					int longitudeInt = (int)(activity.longitude * 1e6d);
					
					requestBuilder.addPart("longitude", new StringBody(String.valueOf(longitudeInt), ContentType.TEXT_PLAIN))
								  .addPart("lang", new StringBody(activity.languageCode, ContentType.TEXT_PLAIN));
				
					HttpEntity requestEntity = requestBuilder.build();
					
					responseStr = activity.settings.postEntity(requestEntity, "?cmd=ebdch764thiurf9");
				}
				catch(Exception e)
				{
					// An empty reply is still delivered with code 1, so this branch posts a result
					// on both success and failure.
					responseStr = "";
				}
					
				activity.runOnUiThread(new SignInResponseHandler(activity, responseStr, 1));
			}
		}
	}
	
	public SignInRequest(SignIn appCompatActivity, int runnableAction)
	{
		this.action = runnableAction;
		this.activity = appCompatActivity;
	}
}
