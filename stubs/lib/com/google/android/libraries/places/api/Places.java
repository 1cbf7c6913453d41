// Stand-in for the Places SDK's Places: its client searches a small made-up list of places around one city.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    /** Name, address, latitude, longitude; a place's id is "place" + its row number. */
    private static final Object[][] PLACES = {
            {"Taman Anggrek Raya", "Jl. Anggrek Raya No. 5, Denpasar Barat", -8.6590, 115.2010},
            {"Pasar Melati Baru", "Jl. Melati No. 12, Denpasar Utara", -8.6420, 115.2180},
            {"Stasiun Kenanga", "Jl. Kenanga Timur, Denpasar", -8.6530, 115.2230},
            {"Rumah Sakit Cempaka Sehat", "Jl. Cempaka Putih No. 8, Denpasar Timur", -8.6480, 115.2350},
            {"Plaza Dahlia", "Jl. Dahlia Raya No. 20, Denpasar Selatan", -8.6780, 115.2200},
            {"Universitas Flamboyan", "Jl. Flamboyan No. 1, Denpasar Timur", -8.6600, 115.2400},
            {"Terminal Kamboja", "Jl. Kamboja Indah, Denpasar Utara", -8.6320, 115.2100},
            {"Masjid Raya Teratai", "Jl. Teratai No. 3, Denpasar Barat", -8.6650, 115.1950},
            {"Kantor Pos Mawar", "Jl. Mawar No. 9, Denpasar Selatan", -8.6850, 115.2250},
            {"Bandara Kenari", "Jl. Kenari Bandara, Badung", -8.7450, 115.1680},
            {"Hotel Seroja", "Jl. Seroja No. 17, Denpasar", -8.6560, 115.2150},
            {"Pantai Nusa Indah", "Jl. Nusa Indah, Sanur", -8.6900, 115.2620},
            {"Taman Bougenville", "Jl. Bougenville No. 2, Denpasar Timur", -8.6400, 115.2450},
    };

    private static boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        // Only sets a flag; the context and API key are ignored, where the real method keeps the
        // key for its requests.
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * No isInitialized check here; the real method throws IllegalStateException when Places was
     * not initialized first.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                // Results come from the fixed list, not the Places service: a case-insensitive
                // substring of name or address matches, no other request option is read, and an
                // empty query matches all 13 rows.
                String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (int i = 0; i < PLACES.length; i++) {
                    String name = (String) PLACES[i][0], address = (String) PLACES[i][1];
                    if (name.toLowerCase(Locale.ROOT).contains(query) || address.toLowerCase(Locale.ROOT).contains(query)) {
                        predictions.add(AutocompletePrediction.builder("place" + i).setPrimaryText(name).setSecondaryText(address).build());
                    }
                }
                // The task is complete before it is returned, where the real client finishes it
                // after the service replies.
                TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
                source.setResult(FindAutocompletePredictionsResponse.newInstance(predictions));
                return source.getTask();
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
                for (int i = 0; i < PLACES.length; i++) {
                    if (("place" + i).equals(request.getPlaceId())) {
                        Object[] row = PLACES[i];
                        source.setResult(FetchPlaceResponse.newInstance(Place.builder().setId("place" + i).setName((String) row[0])
                                .setAddress((String) row[1]).setLatLng(new LatLng((Double) row[2], (Double) row[3])).build()));
                        return source.getTask();
                    }
                }
                source.setException(new ApiException(new Status(9012, "NOT_FOUND")));
                return source.getTask();
            }
        };
    }
}
