/*
 * Routes many unrelated callbacks through one class: each instance pairs a target object with an
 * integer kind, and whichever interface method the framework calls casts target to the type that
 * kind expects and acts on it. Activity results copy a picked place into a destination or
 * saved-location screen, and component handlers store a provided component in a holder. execute
 * runs an action for a guard, and the task listeners react to completion, failure or success. then
 * chains an integrity token exchange. Kind and target must match the interface the instance is
 * registered as, since a mismatch fails at the cast with ClassCastException.
 */
package app.handlers;

import android.view.WindowManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.ChooseLocation;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.SavedLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import callbacks.Callback;
import components.ResultHolderE;
import components.ResultHolderG;
import app.eventstore.EventStore;
import inject.ComponentProvider;
import inject.DeferredComponent;
import integrity.IntegrityTokenSource;
import integrity.TokenExchangeCall;
import integritytokens.IntegrityToken;
import intents.IntentCompletion;
import intents.IntentDispatcher;
import interop.InteropComponent;
import remote.RemoteComponent;
import retry.RetryRunnable;
import retry.RetryTask;
import scheduling.ContextInitializer;
import scheduling.UploadRunner;
import synchronization.Guard;
import transport.DeliveryContext;

public final class ActivityCallbackListener implements ActivityResultCallback, OnSuccessListener, OnCompleteListener, Guard.CriticalSection, Callback, OnFailureListener, SuccessContinuation, DeferredComponent.Handler {
    /**
     * Selects the branch inside each callback; the same number means different things per
     * interface method, e.g. 0 in onActivityResult means a ChooseDestination target while 4 in
     * execute means an EventStore.
     */
    public final int kind;
    /**
     * Receiver of the callback, held as Object and cast per kind; it is set once in the
     * constructor and never replaced.
     */
    public final Object target;

    public ActivityCallbackListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result_raw) {
        // Kind 0 handles a ChooseDestination result; every other kind is treated as a
        // SavedLocation result.
        switch (this.kind) {
            case 0: {
                ChooseDestination dest = (ChooseDestination) this.target;
                ActivityResult result = (ActivityResult) result_raw;

                // Only RESULT_OK with a non-null Intent updates the screen; a cancelled pick or
                // missing data leaves the previous destination as it was.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        try {
                            dest.toName = data.getStringExtra("address");
                            // Missing extras default to 0, which the coordinate checks below treat
                            // as unset.
                            dest.toLatitude = data.getDoubleExtra("latitude", 0);
                            dest.toLongitude = data.getDoubleExtra("longitude", 0);

                            dest.toField.setText(dest.toName);
                            dest.detailToLayout.setVisibility(View.VISIBLE);
                            dest.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            dest.placeMarkers();
                            
                            // If any pricing value is still 0 the tariff must be fetched first, so
                            // DestinationTask kind 0 runs. Otherwise, once both endpoints have
                            // nonzero coordinates, the route request runs directly with a reset
                            // retry counter and the loading overlay shown. If pricing is loaded
                            // but any coordinate is 0, nothing starts.
                            if (dest.startingPrice == 0 || dest.startingKilometers == 0 || dest.pricePerKilometer == 0) {
                              new Thread(new DestinationTask(dest, 0)).start();
                           } else if (dest.fromLatitude !=0 && dest.fromLongitude !=0 && dest.toLatitude !=0 && dest.toLongitude !=0) {
                              dest.retryCount = 0;
                              dest.dialogLoading.setVisibility(View.VISIBLE);
                              new Thread(new DestinationRequest(dest, 0)).start();
                           }
                           
                        } catch (Exception e) {
                        }
                    }
                }
                return;
            }
            default: {
                SavedLocation saved = (SavedLocation) this.target;
                ActivityResult result = (ActivityResult) result_raw;

                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        try {
                            saved.savedAddress = data.getStringExtra("address");
                            // Coordinates are kept as integer micro-degrees
                            saved.savedDetail = String.valueOf((int) (data.getDoubleExtra("latitude", 0) * 1e6));
                            // Example: a latitude of -6.5 becomes -6500000; the int cast truncates
                            // toward zero, discarding anything past six decimals.
                            saved.savedNote = String.valueOf((int) (data.getDoubleExtra("longitude", 0) * 1e6));
                            saved.locationInput.setText(saved.savedAddress);
                        } catch (Exception e) {
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void handle(ComponentProvider provider) {
        // Kind 11 stores the provided component into a ResultHolderE, any other kind into a
        // ResultHolderG; provider.get() is cast, so a provider of the other type throws
        // ClassCastException.
        switch (this.kind) {
            case 11: {
                ((ResultHolderE) this.target).reference.set((InteropComponent) provider.get());
                return;
            }
            default: {
                ((ResultHolderG) this.target).reference.set((RemoteComponent) provider.get());
                return;
            }
        }
    }

    @Override
    public Object execute() {
        // Kind 4 returns the pending event count, kind 5 resets upload metrics and returns null,
        // and any other kind hands every active delivery context loaded from the store to the
        // scheduler.
        switch (this.kind) {
            case 4: {
                return ((EventStore) this.target).getPendingCount();
            }
            case 5: {
                ((UploadRunner) this.target).metricsStore.resetMetrics();
                return null;
            }
            default: {
                ContextInitializer session = (ContextInitializer) this.target;
                for (DeliveryContext context : session.store.loadActiveContexts()) {
                    session.scheduler.schedule(context, 1);
                }
                return null;
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        // Kind 2 reads a user code from Home's task, 13 completes the held Intent, 14 resolves a
        // pending request's completion, and any other kind cancels a ScheduledFuture.
        switch (this.kind) {
            case 2: {
                Home home = (Home) this.target;

                if (task.isSuccessful()) {
                    home.userCode = (String) task.getResult();
                    // The slider load starts only for a non-empty code; a failed task or empty
                    // result leaves it unstarted.
                    if (home.userCode != null && !home.userCode.equals("")) {
                        new Thread(new HomeSliderTask(home, 1)).start();
                    }
                }
                return;
            }
            case 13: {
                IntentCompletion.complete((Intent) this.target);
                return;
            }
            case 14: {
                IntentDispatcher.PendingRequest holder = (IntentDispatcher.PendingRequest) this.target;

                // trySetResult returns false instead of throwing if the completion is already set,
                // so a repeated callback does not fail here.
                holder.completion.trySetResult(null);
                return;
            }
            default: {
                ((ScheduledFuture) this.target).cancel(false);
                return;
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        RetryTask task = (RetryTask) this.target;
        // The pending retry is cancelled first, then replaced by the new future stored in
        // task.future below.
        task.cancelPending();
        long prev = task.delaySeconds;
        // Exponential back-off: starts at 30 s, doubles, capped at 960 s
        long next = (prev == -1) ? 30 : ((prev * 2 < 960) ? (prev *2): 960);
        task.delaySeconds = next;
        task.future = task.scheduler.schedule(new RetryRunnable(task, 1), next, TimeUnit.SECONDS);
    }

    @Override
    public void onSuccess(Object result_raw) {
        // Success path of a place lookup: the place's coordinates are copied onto the owning
        // ChooseLocation. If that owner already has a non-empty address and both coordinates are
        // nonzero, the place is saved and returned to the caller as the activity result.
        ChooseLocation.ChooseLocationPlaceListener listener = (ChooseLocation.ChooseLocationPlaceListener) this.target;
        FetchPlaceResponse response = (FetchPlaceResponse) result_raw;

        LatLng latLng = response.getPlace().getLatLng();
        if (latLng != null) {
            ChooseLocation owner = listener.owner;
            // Parsing the string form of the double yields the same value; a place without
            // coordinates ends the method before any state changes.
            owner.latitude = Double.parseDouble(String.valueOf(latLng.latitude));

            owner = listener.owner;
            owner.longitude = Double.parseDouble(String.valueOf(latLng.longitude));

            owner = listener.owner;
            if (!owner.address.equals("")) {
                owner = listener.owner;
                if (owner.latitude != 0 && owner.longitude != 0) {
                    owner = listener.owner;
                    owner.dbHelper.openDatabase();

                    owner = listener.owner;
                    // Coordinates are saved as integer micro-degrees, e.g. latitude -6.5 is stored
                    // as "-6500000", the same scaling onActivityResult applies to saved locations.
                    owner.dbHelper.replaceEntry("", owner.address, String.valueOf((int) (owner.latitude * 1E6)), String.valueOf((int) (listener.owner.longitude * 1E6)));
                    owner = listener.owner;
                    owner.dbHelper.close();

                    // The extras carry plain double degrees under the keys onActivityResult reads
                    // back: address, latitude and longitude.
                    Intent result = new Intent();
                    result.putExtra("address", listener.owner.address);
                    result.putExtra("latitude", listener.owner.latitude);
                    result.putExtra("longitude", listener.owner.longitude);

                    owner = listener.owner;
                    // setResult is called before finish so the result is delivered to the
                    // launching activity.
                    owner.setResult(Activity.RESULT_OK, result);
                    owner = listener.owner;
                    owner.finish();
                }
            }
        }
    }

    @Override
    public Task then(Object response_raw) {
        IntegrityTokenSource integrityManager = (IntegrityTokenSource) this.target;
        IntegrityTokenResponse response = (IntegrityTokenResponse) response_raw;

        // Wraps the token from the integrity response and runs the exchange call on the manager's
        // executor; the returned Task completes when that call finishes, chaining it after the
        // token request.
        IntegrityToken request = new IntegrityToken(response.token(), 1);
        return Tasks.call(integrityManager.executor, new TokenExchangeCall(integrityManager, request, 1));
    }
}
