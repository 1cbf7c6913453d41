/*
 * Backs an autocomplete text field with Google Places predictions limited to the country code "ID"
 * and biased toward a supplied rectangle. The Filter built by getFilter runs the query, waits for
 * the answer, and converts each prediction into a small Prediction holder with a place id and
 * display text. publishResults then swaps that list into the predictions field, which getCount and
 * getItem read.
 */
package com.lordedor.indojek;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class PlaceAutocompleteAdapter extends ArrayAdapter {

    /**
     * Stays null until the first publish and becomes null again after a failed lookup; getCount
     * turns null into zero rows.
     */
    public ArrayList<Prediction> predictions;
	public final RectangularBounds locationBias;
    public final PlacesClient placesClient;
    /**
     * Every request built by this adapter carries the same token, so all its queries belong to one
     * autocomplete session.
     */
    public final AutocompleteSessionToken sessionToken;

    public PlaceAutocompleteAdapter(Context context, RectangularBounds locationBias, PlacesClient placesClient, AutocompleteSessionToken sessionToken) {
        super(context, android.R.layout.simple_list_item_1);
        this.locationBias = locationBias;
        this.placesClient = placesClient;
        this.sessionToken = sessionToken;
    }

    @Override
    public final int getCount() {
        return predictions != null ? predictions.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint skips the lookup and returns empty results with count 0.
                if (constraint != null) {

                    ArrayList<Prediction> prediction = new ArrayList<>();
					if (placesClient != null) {
						try {
							FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
									.setLocationBias(locationBias)
									.setCountry("ID")
									.setSessionToken(sessionToken)
									.setQuery(constraint.toString())
									.build();
							Task<FindAutocompletePredictionsResponse> apiRequest = placesClient.findAutocompletePredictions(request);

							// Tasks.await blocks the filter's worker thread for up to 60 seconds.
							// Failures and timeouts are swallowed here and caught below by
							// isSuccessful, which is false for a failed task and for one that has
							// not finished.
							try {
								Tasks.await(apiRequest, 60, TimeUnit.SECONDS);
							} catch (ExecutionException | InterruptedException | TimeoutException e) {
								//empty
							}

							if (apiRequest.isSuccessful()) {
								FindAutocompletePredictionsResponse result = apiRequest.getResult();
								if (result != null) {
									for (AutocompletePrediction pred : result.getAutocompletePredictions())
										prediction.add(new Prediction(pred.getPlaceId(), pred.getFullText(null).toString()));
								}
							} else {
								// A failed or unfinished task gives a null list rather than an
								// empty one.
								prediction = null;
							}
						} catch (Exception e) {
							prediction = null;
						}
					} else {
						prediction = null;
					}
					// When the list is null, values stays null and count stays 0, so
					// publishResults clears the rows.
					if (prediction != null) {
                        results.values = prediction;
                        results.count = prediction.size();
                    }
                }
                return results;
            }

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                // After a failure, values is null, so predictions becomes null here as well.
                if (constraint != null && results != null) {
                    predictions = (ArrayList<Prediction>) results.values;
                }
                // If nothing was found, the list is invalidated instead of refreshed, for example
                // after a timeout or an empty answer.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public static final class Prediction {
        public final CharSequence placeId;
        public final CharSequence fullText;

        public Prediction(String placeId, String fullText) {
            this.placeId = placeId;
            this.fullText = fullText;
        }

        /**
         * ArrayAdapter shows each item's toString in simple_list_item_1, so each row displays the
         * full prediction text.
         */
        @Override
        public final String toString() {
            return fullText.toString();
        }
    }
}
