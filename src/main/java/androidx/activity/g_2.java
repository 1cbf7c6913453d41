/*
 * A Runnable that holds a kind code and a target object, and run() switches on the code, casts the
 * target to the type that branch expects and performs one action on it. Kinds 0 to 4 and 13 to 15
 * act on dialog, toolbar or widget objects, and kind 3 restarts an activity. Kinds 5 to 10 read an
 * activity's fields, post them as a multipart text request (kind 5 first tries the geocoder) and
 * hand the result back through runOnUiThread. Every other code, including 11 and 12, writes a
 * string list into shared preferences. The code and the target must match, or the cast throws
 * ClassCastException.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.g1_2;

import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayWithdraw;
import com.lordedor.indojek.SignUp;
import com.google.android.material.sidesheet.SideSheetBehavior;

import compat.CallbackRunnable;
import compat.RecreateReflection;
import compat.UnregisterCallbackTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import dragging.DragHelper;

import inputs.ClearableInput;
import inputs.PopupView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.StringListPrefs;

import app.tasks.ResponseTask;

public final class g_2 implements Runnable {
   /**
    * Chooses the branch in run() and is fixed at construction.
    */
   public final int a;
   /**
    * Object the chosen branch casts and acts on, so its runtime type must match what the branch
    * for a expects.
    */
   public final Object b;

   /**
    * The target comes first and the kind second, the reverse of the field order.
    */
   public g_2(Object target, int kind) {
      this.a = kind;
      this.b = target;
   }

   @Override
   public final void run() {
      switch (this.a) {
      case 0:
         // Calls the dialog's plain Dialog back handling, skipping its dispatcher, because h_2
         // builds its dispatcher with this kind as the fallback action.
         h_2.a((h_2) this.b);
         return;
      case 1: {
         Toolbar toolbar = (Toolbar) this.b;
         toolbar.collapseActionView();
         return;
      }
      case 2:
         ((g1_2) this.b).a();
         return;
      case 3: {
         Activity activity = (Activity) this.b;
         // A finishing activity is left alone, so no recreate or callback registration happens.
         if (!activity.isFinishing()) {
            boolean recreated = false;
            int sdk = Build.VERSION.SDK_INT;
            // From API 28 the platform recreate is called directly and no reflection is tried.
            if (sdk >= 28) {
               activity.recreate();
               recreated = true;
            } else {
               // API 26/27 relaunch through the activity thread, other versions recreate directly
               boolean isOreo = sdk == 26 || sdk == 27;
               // The reflective path is tried only when the needed members were found: on 26 and
               // 27 dispatchMethod must be present, and on any version listenerField or
               // callbacksField must be present, otherwise recreated stays false and the plain
               // recreate below runs.
               if (!(isOreo && RecreateReflection.dispatchMethod == null)
                     && !(RecreateReflection.listenerField == null && RecreateReflection.callbacksField == null)) {
                  try {
                     // A null token skips the reflective path and leaves recreated false, so the
                     // fallback recreate still runs.
                     Object token = RecreateReflection.tokenField.get(activity);
                     if (token != null) {
                        Object interceptor = RecreateReflection.activityField.get(activity);
                        if (interceptor != null) {
                           Application application = activity.getApplication();
                           RecreateReflection.RecreateLifecycleCallback callbacks =
                                 new RecreateReflection.RecreateLifecycleCallback(activity);
                           // The callback is registered and the CallbackRunnable is posted before
                           // the relaunch is started, so both are in place when the relaunch runs.
                           application.registerActivityLifecycleCallbacks(callbacks);
                           Handler handler = RecreateReflection.handler;
                           handler.post(new CallbackRunnable(callbacks, token));

                           try {
                              if (isOreo) {
                                 Method dispatchMethod = RecreateReflection.dispatchMethod;
                                 Boolean no = Boolean.FALSE;
                                 // Nine arguments are passed by position, so their order and types
                                 // must match the reflected method's parameters or invoke throws.
                                 Object[] args = new Object[]{token, null, null, 0, no, null, null, no, no};
                                 dispatchMethod.invoke(interceptor, args);
                              } else {
                                 activity.recreate();
                              }
                           } catch (Throwable e) {
                              // On failure the unregister task is still posted so the callback
                              // does not stay registered, and the rethrow reaches the outer catch,
                              // which leaves recreated false.
                              RecreateReflection.handler.post(new UnregisterCallbackTask(application, callbacks));
                              throw e;
                           }

                           // On success the unregister task is queued on the same handler after
                           // the CallbackRunnable, so it runs after it.
                           handler.post(new UnregisterCallbackTask(application, callbacks));
                           recreated = true;
                        }
                     }
                  } catch (Throwable e) {
                     // Any reflection or relaunch failure ends here, and the plain recreate below
                     // becomes the fallback.
                     recreated = false;
                  }
               }
            }

            if (!recreated) {
               activity.recreate();
            }
         }
         return;
      }
      case 4:
         ((androidx.emoji2.text.l_2.b_2) this.b).c();
         return;
      case 5: {
         // Resolves a short address label for the chosen point, asking the server when the geocoder has none
         ChooseLocation activity = (ChooseLocation) this.b;
         // Stays empty when every lookup fails, and the empty label is still posted to the UI
         // thread.
         String label = "";
         String addressLine;
         try {
            // Asks for at most two results, so that a second candidate is there if the first looks
            // like a code.
            List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                  .getFromLocation(activity.latitude, activity.longitude, 2);
            if (addresses != null && addresses.size() > 0) {
               addressLine = addresses.get(0).getAddressLine(0);
               try {
                  // True when the first four characters equal their upper-case form, for example
                  // "ABCD Road, Town".
                  boolean upperPrefix = addressLine.length() > 4
                        && addressLine.substring(0, 4).equals(addressLine.substring(0, 4).toUpperCase());
                  if (addressLine.contains("+") || upperPrefix) {
                     // With only one result get(1) throws IndexOutOfBoundsException, and the empty
                     // catch keeps the first line.
                     String secondAddress = addresses.get(1).getAddressLine(0);
                     // The second line is used only if it has no plus sign and is longer than five
                     // characters.
                     if (!secondAddress.contains("+") && secondAddress.length() > 5) {
                        addressLine = addresses.get(1).getAddressLine(0);
                     }
                  }
               } catch (Exception e) {
               }
            } else {
               addressLine = "";
            }
         } catch (Exception e) {
            // Any geocoder exception leaves the line empty, which makes the server lookup below
            // run.
            addressLine = "";
         }

         try {
            if (addressLine.equals("")) {
               try {
                  MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                        .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                  ContentType type = ContentType.TEXT_PLAIN;
                  builder.addPart("id_user", new StringBody(activity.userId, type));
                  builder.addPart("token", new StringBody(activity.token, type));
                  builder.addPart("latitude", new StringBody(String.valueOf(activity.latitude), type));
                  builder.addPart("longitude", new StringBody(String.valueOf(activity.longitude), type));
                  HttpEntity entity = builder.build();
                  String response = activity.apiHelper.postEntity(entity, "?cmd=sc76t4rg768yiurgiu");
                  // Reads formatted_address from the first entry of the "results" array; a parse
                  // error after that assignment keeps the first address, one before it leaves the
                  // line empty.
                  JSONArray results = new JSONObject(response).getJSONArray("results");
                  addressLine = results.getJSONObject(0).getString("formatted_address");
                  boolean upperPrefix = addressLine.length() > 4
                        && addressLine.substring(0, 4).equals(addressLine.substring(0, 4).toUpperCase());
                  if (addressLine.contains("+") || upperPrefix) {
                     // When there is no second entry getJSONObject throws JSONException, and the
                     // empty catch keeps the first address.
                     JSONObject second = results.getJSONObject(1);
                     if (second != null) {
                        String secondAddress = second.getString("formatted_address");
                        if (!secondAddress.contains("+") && secondAddress.length() > 5) {
                           addressLine = second.getString("formatted_address");
                        }
                     }
                  }
               } catch (Exception e) {
               }
            }

            if (!addressLine.equals("")) {
               boolean upperPrefix = addressLine.length() > 4
                     && addressLine.substring(0, 4).equals(addressLine.substring(0, 4).toUpperCase());
               String shortened;
               if (addressLine.contains("+") || upperPrefix) {
                  // Drop the leading plus code or upper-case part
                  String[] parts = addressLine.split(",");
                  // Drops the first comma part: "X+Y, Road, Town, City, Land" gives " Road,  Town,
                  // City", and with fewer than three parts the line is kept whole.
                  shortened = parts.length >= 3 ? parts[1] + ", " + parts[2] : addressLine;
                  if (parts.length >= 4) {
                     shortened = parts[1] + ", " + parts[2] + ", " + parts[3];
                  }
               } else {
                  shortened = addressLine;
               }

               // Keeps at most the first three comma parts, and a line with no comma is left
               // unchanged.
               String[] parts = shortened.split(",");
               if (parts.length > 1) {
                  addressLine = parts[0] + ", " + parts[1];
               }
               if (parts.length > 2) {
                  addressLine = parts[0] + ", " + parts[1] + ", " + parts[2];
               }
               // Removes those words and the literal text "null", then turns every character
               // outside letters, digits, space, comma, period and hyphen into a space.
               label = addressLine.replace("Sub-District", "");
               label = label.replace("Regency", "");
               label = label.replace("null", "");
               label = label.replaceAll("[^A-Za-z0-9 ,.-]", " ");
               // Each pass roughly halves space runs, so three passes bring runs of up to eight
               // spaces down to one: eight becomes four, then two, then one.
               label = label.replace("  ", " ");
               label = label.replace("  ", " ");
               label = label.replace("  ", " ");
               // Joins a word left before a comma by the removals above, such as "Town ," becoming
               // "Town,".
               label = label.replace(" ,", ",");
               label = label.trim();
            }
         } catch (Exception e) {
         }

         // The result is posted to the UI thread, since this branch makes network calls and so
         // cannot run there.
         activity.runOnUiThread(new ResponseTask(2, activity, label));
         return;
      }
      case 6: {
         EditAccount activity = (EditAccount) this.b;
         // An empty string reaches the UI callback when building or posting the request throws.
         String response = "";
         try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType type = ContentType.TEXT_PLAIN;
            builder.addPart("id_user", new StringBody(activity.userId, type));
            builder.addPart("token", new StringBody(activity.userToken, type));
            builder.addPart("name", new StringBody(activity.userName, type));
            builder.addPart("phone", new StringBody(activity.cachedPhone, type));
            builder.addPart("fid_token", new StringBody(activity.password, type));
            builder.addPart("lang", new StringBody(activity.languageCode, type));
            HttpEntity entity = builder.build();
            response = activity.sessionHelper.postEntity(entity, "?cmd=gdh564rgi75t9er");
         } catch (Exception e) {
         }

         activity.runOnUiThread(new app.callbacks.ResponseTask(3, activity, response));
         return;
      }
      case 7: {
         Main activity = (Main) this.b;
         try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType type = ContentType.TEXT_PLAIN;
            builder.addPart("tipe", new StringBody("710", type));
            builder.addPart("keterangan", new StringBody(activity.errorMessage, type));
            HttpEntity entity = builder.build();
            // The report's reply is not read, and any failure is swallowed.
            activity.appHelper.reportError(entity);
         } catch (Exception e) {
         }

         // Runs on the UI thread whether or not the report was sent.
         activity.runOnUiThread(new b_2(activity, 12));
         return;
      }
      case 8: {
         SaldopayMutasi activity = (SaldopayMutasi) this.b;
         // Stays empty on any request failure, and the callback below still runs with it.
         String response = "";

         try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType type = ContentType.TEXT_PLAIN;
            builder.addPart("id_user", new StringBody(activity.userId, type));
            builder.addPart("token", new StringBody(activity.userToken, type));
            builder.addPart("lang", new StringBody(activity.languageCode, type));
            HttpEntity entity = builder.build();
            response = activity.appHelper.postEntity(entity, "?cmd=zej87thi8rgihyiet");
         } catch (Exception e) {
         }

         activity.runOnUiThread(new app.callbacks.ResponseTask(7, activity, response));
         return;
      }
      case 9: {
         SaldopayWithdraw activity = (SaldopayWithdraw) this.b;
         String response = "";

         try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType type = ContentType.TEXT_PLAIN;
            builder.addPart("id_user", new StringBody(activity.userId, type));
            builder.addPart("token", new StringBody(activity.userToken, type));
            // Numeric fields are sent as their String.valueOf text.
            builder.addPart("nominal", new StringBody(String.valueOf(activity.nominal), type));
            builder.addPart("tipe_bank", new StringBody(String.valueOf(activity.fee), type));
            builder.addPart("norek", new StringBody(String.valueOf(activity.accountNumber), type));
            builder.addPart("password", new StringBody(String.valueOf(activity.withdrawPassword), type));
            builder.addPart("lang", new StringBody(activity.languageCode, type));
            HttpEntity entity = builder.build();
            response = activity.apiHelper.postEntity(entity, "?cmd=zlefh6875thiwruy6");
         } catch (Exception e) {
         }

         activity.runOnUiThread(new app.callbacks.ResponseTask(8, activity, response));
         return;
      }
      case 10: {
         SignUp activity = (SignUp) this.b;
         // Stays empty if any part fails to build or the post throws.
         String response = "";

         try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType type = ContentType.TEXT_PLAIN;
            builder.addPart("name", new StringBody(activity.unusedText, type));
            builder.addPart("password", new StringBody(activity.tempTextA, type));
            builder.addPart("phone", new StringBody(activity.tempTextB, type));
            builder.addPart("gcm", new StringBody(activity.pendingToken, type));
            // Coordinates are scaled by one million and truncated toward zero, so -6.2000001
            // becomes -6200000.
            builder.addPart("latitude", new StringBody(String.valueOf((int) (activity.latitude * 1E06)), type));
            builder.addPart("longitude", new StringBody(String.valueOf((int) (activity.longitude * 1E06)), type));
            builder.addPart("fid_token", new StringBody(activity.fidToken, type));
            builder.addPart("user_refferal", new StringBody(activity.tempTextC, type));
            builder.addPart("lang", new StringBody(activity.languageCode, type));
            HttpEntity entity = builder.build();
            response = activity.sessionHelper.postEntity(entity, "?cmd=cjdft87rirgeoti");
         } catch (Exception e) {
         }

         // Kind 19 hands the server reply, or an empty string, back on the UI thread.
         activity.runOnUiThread(new ResponseTask(19, activity, response));
         return;
      }
      case 13: {
         SideSheetBehavior.b_2 settleRunnable = (SideSheetBehavior.b_2) this.b;
         // Cleared first, before the drag helper is checked.
         settleRunnable.b = false;
         DragHelper dragHelper = settleRunnable.this$0.i;
         // While the drag helper still reports settling, the target's own a value is passed to its
         // a method; otherwise behavior.s receives it only when behavior.h is 2.
         if (dragHelper != null && dragHelper.isSettling()) {
            settleRunnable.a(settleRunnable.a);
         } else {
            SideSheetBehavior behavior = settleRunnable.this$0;
            if (behavior.h == 2) {
               behavior.s(settleRunnable.a);
            }
         }
         return;
      }
      case 14:
         ((ClearableInput) this.b).setClearVisible(true);
         return;
      case 15: {
         PopupView popupView = (PopupView) this.b;
         // Reads the current popup state once and copies it into both the setter and the field, so
         // the two match.
         boolean popupShowing = popupView.popup.isPopupShowing();
         popupView.setShowing(popupShowing);
         popupView.showing = popupShowing;
         return;
      }
      default: {
         StringListPrefs listPrefs = (StringListPrefs) this.b;
         // Holds the list lock while writing so that items cannot change during the join.
         synchronized (listPrefs.items) {
            SharedPreferences.Editor editor = listPrefs.prefs.edit();
            String key = listPrefs.key;
            StringBuilder builder = new StringBuilder();
            // Every item, including the last, is followed by the separator, so ["a", "b"] with ","
            // is saved as "a,b," and an empty list as "".
            for (String item : listPrefs.items) {
               builder.append(item);
               builder.append(listPrefs.separator);
            }
            // commit writes the preferences at once and blocks this thread until they are saved.
            editor.putString(key, builder.toString()).commit();
            return;
         }
      }
      }
   }
}
