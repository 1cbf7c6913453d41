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
            {"Taman Anggrek Raya", "Jl. Anggrek Raya No. 5, Jakarta Barat", -6.1785, 106.7920},
            {"Pasar Melati Baru", "Jl. Melati No. 12, Jakarta Pusat", -6.1862, 106.8331},
            {"Stasiun Kenanga", "Jl. Kenanga Timur, Jakarta Pusat", -6.1950, 106.8230},
            {"Rumah Sakit Cempaka Sehat", "Jl. Cempaka Putih No. 8, Jakarta Pusat", -6.1720, 106.8690},
            {"Plaza Dahlia", "Jl. Dahlia Raya No. 20, Jakarta Selatan", -6.2250, 106.8100},
            {"Universitas Flamboyan", "Jl. Flamboyan No. 1, Depok", -6.3620, 106.8270},
            {"Terminal Kamboja", "Jl. Kamboja Indah, Jakarta Timur", -6.2480, 106.8720},
            {"Masjid Raya Teratai", "Jl. Teratai No. 3, Jakarta Utara", -6.1300, 106.8650},
            {"Kantor Pos Mawar", "Jl. Mawar No. 9, Jakarta Selatan", -6.2615, 106.7950},
            {"Bandara Kenari", "Jl. Kenari Bandara, Tangerang", -6.1250, 106.6560},
            {"Hotel Seroja", "Jl. Seroja No. 17, Jakarta Pusat", -6.2010, 106.8410},
            {"Pantai Nusa Indah", "Jl. Nusa Indah, Jakarta Utara", -6.1210, 106.8310},
            {"Taman Bougenville", "Jl. Bougenville No. 2, Bekasi", -6.2380, 106.9920},
    };

    private static boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (int i = 0; i < PLACES.length; i++) {
                    String name = (String) PLACES[i][0], address = (String) PLACES[i][1];
                    if (name.toLowerCase(Locale.ROOT).contains(query) || address.toLowerCase(Locale.ROOT).contains(query)) {
                        predictions.add(AutocompletePrediction.builder("place" + i).setPrimaryText(name).setSecondaryText(address).build());
                    }
                }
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
