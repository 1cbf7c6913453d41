/*
 * Runs one of two network requests built from the activity's fields and hands the reply to the UI
 * thread. Action 0 posts the service type and the from/to coordinates asking for XML and reads a
 * distance from the reply. When that distance is -1 or 0, it repeats the post asking for JSON. The
 * distance and driverNote it writes onto the activity go with DestinationResponseTask, which is
 * posted with code 2 on every exit. Any other action posts the saved position and language, and
 * passes the reply (or an empty string on failure) to DestinationResponseTask2 with code 1.
 */
package app.handlers;

import com.lordedor.indojek.ChooseDestination;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.util.ResponseParser;

public final class DestinationRequest implements Runnable
{
	/**
	 * Supplies every request field and receives the results; each result is delivered through its
	 * runOnUiThread.
	 */
	public final ChooseDestination activity;
	/**
	 * 0 selects the distance request; every other value selects the saved-position request.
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
				
				// Reset before any network work, so a task posted on an early exit sees -1 and an
				// empty note rather than values left from an earlier run.
				activity.distance = -1;
				activity.driverNote = "";
				
				try
				{
					MultipartEntityBuilder requestBuilder = MultipartEntityBuilder.create();
					
					requestBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
								  .addPart("id_user", new StringBody(activity.userId, ContentType.TEXT_PLAIN))
								  .addPart("token", new StringBody(activity.userToken, ContentType.TEXT_PLAIN))
								  .addPart("tipe_layanan", new StringBody(String.valueOf(activity.serviceType), ContentType.TEXT_PLAIN))
								  .addPart("mode", new StringBody("xml", ContentType.TEXT_PLAIN))
								  .addPart("from_latitude", new StringBody(String.valueOf(activity.fromLatitude), ContentType.TEXT_PLAIN))
								  .addPart("from_longitude", new StringBody(String.valueOf(activity.fromLongitude), ContentType.TEXT_PLAIN))
							 	  .addPart("to_latitude", new StringBody(String.valueOf(activity.toLatitude), ContentType.TEXT_PLAIN))
								  .addPart("to_longitude", new StringBody(String.valueOf(activity.toLongitude), ContentType.TEXT_PLAIN));
					
					HttpEntity requestEntity = requestBuilder.build();
					
					// The multipart body goes out through the activity's imageLoader with the
					// given command string; any exception from building or sending is caught below
					// as a failed request.
					responseStr = activity.imageLoader.postEntity(requestEntity, "?cmd=rdbft67i4yutr7yitg");
				}
				catch(Exception e) // From requesting
				{
					responseStr = "";
					
					// Every outcome of action 0 is posted with code 2, success or not. The task
					// has to tell them apart from distance and the response text.
					activity.runOnUiThread(new DestinationResponseTask(activity, responseStr, 2));
					
					return;
				}
				
				try
				{
					// Check for fail flag
					if(responseStr.equals("NODRV"))
					{
						activity.runOnUiThread(new DestinationResponseTask(activity, responseStr, 2));
						
						return;
					}
					else
					{
						// Stored before parsing, so on every later exit driverNote holds the
						// XML-mode reply, while responseStr may be replaced by the JSON-mode
						// reply.
						activity.driverNote = responseStr;
					}

					DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
					
					// Refuse DOCTYPE declarations so no external entities get resolved
					try
					{
						builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					}
					catch(ParserConfigurationException e) // Feature not supported by this parser
					{
						
					}
					
					DocumentBuilder builder = builderFactory.newDocumentBuilder();
					
					// The whole reply is parsed as XML; a malformed reply throws into the outer
					// catch, which posts the task with distance still -1.
					Document document = builder.parse(new InputSource(new StringReader(responseStr)));
					
					// -1 and 0 from readXmlResult are both treated as no usable result and trigger
					// the JSON retry below.
					activity.distance = ResponseParser.readXmlResult(document);
															
					// The fallback is the same request with mode json, read by readJsonResult
					// instead of the DOM parser.
					if(activity.distance == -1 || activity.distance == 0)
					{
						try
						{
							MultipartEntityBuilder requestBuilder = MultipartEntityBuilder.create();
							
							requestBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
										  .addPart("id_user", new StringBody(activity.userId, ContentType.TEXT_PLAIN))
										  .addPart("token", new StringBody(activity.userToken, ContentType.TEXT_PLAIN))
										  .addPart("tipe_layanan", new StringBody(String.valueOf(activity.serviceType), ContentType.TEXT_PLAIN))
										  .addPart("mode", new StringBody("json", ContentType.TEXT_PLAIN))
										  .addPart("from_latitude", new StringBody(String.valueOf(activity.fromLatitude), ContentType.TEXT_PLAIN))
										  .addPart("from_longitude", new StringBody(String.valueOf(activity.fromLongitude), ContentType.TEXT_PLAIN))
									 	  .addPart("to_latitude", new StringBody(String.valueOf(activity.toLatitude), ContentType.TEXT_PLAIN))
										  .addPart("to_longitude", new StringBody(String.valueOf(activity.toLongitude), ContentType.TEXT_PLAIN));
											
							HttpEntity requestEntity = requestBuilder.build();
							
							// Try again with different mode
							responseStr = activity.imageLoader.postEntity(requestEntity, "?cmd=rdbft67i4yutr7yitg");
						}
						catch(Exception e) // From requesting
						{
							// Here responseStr still holds the XML-mode reply, and distance keeps
							// the -1 or 0 from the XML step.
							activity.runOnUiThread(new DestinationResponseTask(activity, responseStr, 2));
							
							return;
						}
						
						try
						{
							activity.distance = ResponseParser.readJsonResult(responseStr);
							
							// After this step a successful JSON parse never leaves distance at 0.
							if(activity.distance == 0)
							{
								activity.distance = 1;
							}
						}
						catch(Exception e) // From parsing
						{
							// A JSON parse failure keeps the XML-step distance of -1 or 0, while
							// responseStr now holds the JSON-mode reply.
							activity.runOnUiThread(new DestinationResponseTask(activity, responseStr, 2));
							
							return;
						}
					}
				}
				catch(Exception e) // From parsing
				{
					activity.runOnUiThread(new DestinationResponseTask(activity, responseStr, 2));
					
					return;
				}
				
				// Success path: distance is the XML result when it was neither -1 nor 0, otherwise
				// the JSON result with 0 raised to 1.
				activity.runOnUiThread(new DestinationResponseTask(activity, responseStr, 2));
				
				break;
			}	
			// The saved-position request sends tipe, the position in millionths of a degree and
			// the language code.
			default:
			{
				String responseStr;
				
				try
				{
					MultipartEntityBuilder requestBuilder = MultipartEntityBuilder.create();
					
					requestBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
								  .addPart("id_user", new StringBody(activity.userId, ContentType.TEXT_PLAIN))
								  .addPart("token", new StringBody(activity.userToken, ContentType.TEXT_PLAIN))
								  .addPart("tipe", new StringBody(String.valueOf(activity.serviceType), ContentType.TEXT_PLAIN));
					
					// Scaling then casting truncates toward zero; for example, 1.0000005 becomes
					// about 1000000.5 and then 1000000. Values within ±180 degrees fit easily in
					// an int.
					int latitudeInt = (int)(activity.savedLatitude * 1e6d);
					
					requestBuilder.addPart("latitude", new StringBody(String.valueOf(latitudeInt), ContentType.TEXT_PLAIN))
								  .addPart("longitude", new StringBody(String.valueOf(((int)(activity.savedLongitude * 1e6d))), ContentType.TEXT_PLAIN))
								  .addPart("lang", new StringBody(activity.languageId, ContentType.TEXT_PLAIN));
					
					HttpEntity requestEntity = requestBuilder.build();
					
					responseStr = activity.imageLoader.postEntity(requestEntity, "?cmd=nvbtf7655thw87rt57");
				}
				catch(Exception e) // From requesting
				{
					// A failed request still hands an empty reply to the task, so this branch
					// posts a callback on success and failure alike.
					responseStr = "";					
				}
					
				activity.runOnUiThread(new DestinationResponseTask2(activity, responseStr, 1));
				
				break;
			}
		}
	}

	public DestinationRequest(ChooseDestination destinationActivity, int runnableAction)
	{
		super();
		
		this.action = runnableAction;
		this.activity = destinationActivity;
	}
}
