/*
 * Resolves a coordinate pair or a place id into an address, a city, a township and a country, and
 * wraps the directions, distance matrix and nearby-search web endpoints. For coordinates,
 * geoCoderToAdressInit reuses the cached fields when the same point was already resolved.
 * Otherwise it clears them and runs a background task with the platform Geocoder, which falls back
 * to the geocode endpoint in getAddressFromApi when it finds no address or no address lines. Both
 * paths, and the place-details lookup, fill the shared instance fields (web responses through
 * parseCityTown) and finish in passInformation, which packs those fields into one six-slot array
 * for the most recently registered listener. Pending Retrofit calls are kept in apiCalls so that
 * cancelAllApiIfRunning can cancel them along with the background task.
 */
package com.fenrelin.utils.googleApi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.AppController;
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.googleApi.model.DirectionModel;
import com.fenrelin.utils.googleApi.model.DistanceMatrixResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleApiUtil {

    /**
     * Base URI comes from the system property "google.api" and defaults to the public Maps host.
     * Every request builder takes its scheme and encoded authority from here, so overriding the
     * property redirects every endpoint at once.
     */
    private static final Uri GOOGLE = Uri.parse(System.getProperty("google.api", "https://maps.googleapis.com"));
    /**
     * With the default URI this holds "maps.googleapis.com", because the encoded authority drops
     * the scheme and any path.
     */
    private static final String GOOGLE_API = GOOGLE.getEncodedAuthority();
    private static final String TAG = GoogleApiUtil.class.getCanonicalName();
    /**
     * These hold the last resolved values. A lookup for new coordinates or a place empties them
     * first, so a field the new response lacks stays empty.
     */
    private String prefixAddress = "", cityName = "", townShip = "", country = "";
    /**
     * One array is reused for every result, and the same instance is handed to the listener each
     * time. A listener that keeps the reference will see it overwritten by the next lookup.
     */
    private String[] result = new String[6];
    /**
     * Created lazily on the first coordinate lookup, with an English locale, so place names come
     * back in English.
     */
    private Geocoder geocoder;
    /**
     * The last coordinates requested. The background task reads these fields when it runs rather
     * than taking its own copy.
     */
    private double lat = 0d, lng = 0d;
    /**
     * Calls are added when they are enqueued and removed in their response callbacks. A Vector is
     * used because those callbacks and the cancelling code touch it without other locking.
     */
    private Vector<Call> apiCalls = new Vector<>();
    private CallBack<String[]> listener;
    /**
     * Set only on a cache miss. It tells the geocoder task whether to fill the township.
     */
    private boolean isTownShip;
    /**
     * At most one geocoder task is kept; a new lookup cancels the previous one before starting its
     * own.
     */
    private GeoCoderAddressAsyn addressAsyn;

    public GoogleApiUtil() {
    }

    /**
     * @param isTownShip required to return towship
     */
    public void geoCoderToAdressInit(Context context, CallBack<String[]> listener, double lat, double lng, boolean isTownShip) {
        Logger.i(TAG, lat + "," + lng);
        this.listener = listener;
        // A cache hit needs the same coordinates and a non-empty city, plus a non-empty township
        // when one is requested. For example, after (12.9, 77.6) was resolved with isTownShip
        // false and no township, a repeat call with true misses and runs a full lookup.
        if (this.lat == lat && this.lng == lng &&
                ((!TextUtils.isEmpty(cityName) && !isTownShip) || (!TextUtils.isEmpty(cityName) && isTownShip && !TextUtils.isEmpty(townShip)))) {
            passInformation(lat, lng, true);
            return;
        }
        this.lat = lat;
        this.lng = lng;
        this.isTownShip = isTownShip;
        // Clearing is required, not just tidy. The geocoder task fills city and township only
        // while they are empty, so stale values would otherwise survive.
        prefixAddress = cityName = townShip = country = "";

        if (geocoder == null)
            geocoder = new Geocoder(context, Locale.ENGLISH);
        if (addressAsyn == null)
            addressAsyn = new GeoCoderAddressAsyn(this);
        else {
            // cancel(true) stops the old task from reaching onPostExecute, so it cannot overwrite
            // the new lookup. An AsyncTask runs only once, which is why a fresh instance is built
            // every time.
            addressAsyn.cancel(true);
            addressAsyn = null;
            addressAsyn = new GeoCoderAddressAsyn(this);
        }
        addressAsyn.execute();
    }

    /**
     * Slots are 0 address, 1 city, 2 township, 3 latitude, 4 longitude, 5 country; for example,
     * latitude 12.5 becomes "12.5". A failure still delivers whatever fields were filled before
     * it.
     */
    private void passInformation(double lat, double lng, boolean success) {
        result[0] = prefixAddress;
        result[1] = cityName;
        result[2] = townShip;
        result[3] = String.valueOf(lat);
        result[4] = String.valueOf(lng);
        result[5] = country;

        Logger.i(TAG, "List:" + Arrays.toString(result));

        if (success) {
            listener.success(result);
        } else {
            listener.responseFailure(result);
        }

    }

    /**
     * The caller supplies prefixAddress because only city, township and country are read from the
     * details response. lat and lng go straight into the result and are not stored in the cached
     * coordinates.
     */
    public void getDetailsFromPlaceId(CallBack<String[]> listener, String prefixAddress, String placeId, final double lat, final double lng) {
        this.prefixAddress = prefixAddress;
        cityName = townShip = country = "";
        this.listener = listener;

        AppController appController = AppController.getInstance();

        Uri.Builder uri = new Uri.Builder();
        uri.scheme(GOOGLE.getScheme())
                .encodedAuthority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("place")
                .appendPath("details")
                .appendPath("json")
                .appendQueryParameter("placeid", placeId)
                .appendQueryParameter("key", Constants.PLACE_GOOGLE_SERVER_KEY);

        Call<ResponseBody> call = appController.getApiManager().getPlaceDetailFromPlaceIdApi(uri.toString());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    // An HTTP error status comes without a body.
                    passInformation(lat, lng, false);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response.body().string());

                    // Status is compared case-insensitively. Any other status, such as a not-found
                    // status, reports a failure, with only prefixAddress filled.
                    if (object.getString("status").equalsIgnoreCase("OK")) {
                        JSONObject result = object.getJSONObject("result");
                        parseCityTown(result.getJSONArray("address_components"));
                        passInformation(lat, lng, true);
                    } else {
                        passInformation(lat, lng, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    passInformation(lat, lng, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    passInformation(lat, lng, false);
                }
                apiCalls.remove(call);//remove call

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                passInformation(lat, lng, false);
            }
        });

        apiCalls.add(call);
    }

    /**
     * Reverse geocoding over the web, used when the platform geocoder yields nothing usable. Only
     * the first result is read, and its formatted_address replaces prefixAddress.
     */
    private void getAddressFromApi(final double lat, final double lng) {

        AppController appController = AppController.getInstance();

        Uri.Builder uri = new Uri.Builder();
        uri.scheme(GOOGLE.getScheme())
                .encodedAuthority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("geocode")
                .appendPath("json")
                .appendQueryParameter("latlng", lat + "," + lng)
                .appendQueryParameter("key", Constants.PLACE_GOOGLE_SERVER_KEY);

        Call<ResponseBody> call = appController.getApiManager().getGeocodeApi(uri.toString());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());

                    if (object.getString("status").equalsIgnoreCase("OK")) {
                        JSONArray results = object.getJSONArray("results");
                        if (results.length() > 0) {
                            JSONObject result = results.getJSONObject(0);
                            prefixAddress = result.getString("formatted_address");
                            parseCityTown(result.getJSONArray("address_components"));
                            passInformation(lat, lng, true);
                        } else {
                            passInformation(lat, lng, false);
                        }
                    } else {
                        passInformation(lat, lng, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    passInformation(lat, lng, false);
                }
                apiCalls.remove(call);//remove call
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                passInformation(lat, lng, false);
            }
        });

        apiCalls.add(call);

    }

    /**
     * Works in two passes. The first collects every type across all components. The second copies
     * long_name from each component whose type matches the chosen city type, the chosen town type
     * or "country", so the city here is an administrative area rather than the locality the
     * platform geocoder gives.
     */
    private void parseCityTown(JSONArray address_components) throws JSONException {

        String[] cityTypes = {"administrative_area_level_2", "administrative_area_level_1"};
        String[] townTypes = {"sublocality_level_1", "sublocality_level_2"};

        String cityType = "";
        String town = "";

        ArrayList<String> allTypes = new ArrayList<>();

        final int addressComponentLength = address_components.length();
        for (int i = 0; i < addressComponentLength; i++) {
            JSONObject addressComponent = address_components.getJSONObject(i);
            JSONArray types = addressComponent.getJSONArray("types");
            final int length = types.length();
            for (int j = 0; j < length; j++) {
                allTypes.add(types.getString(j));
            }
        }

        // level_2 is preferred over level_1. For components typed [administrative_area_level_2]
        // "District X" and [administrative_area_level_1] "State Y", cityName becomes "District X"
        // and the state is ignored.
        if (allTypes.contains(cityTypes[0]))
            cityType = cityTypes[0];
        else if (allTypes.contains(cityTypes[1]))
            cityType = cityTypes[1];

        // sublocality_level_1 is preferred over sublocality_level_2. If neither is present, town
        // stays empty and townShip keeps its cleared value.
        if (allTypes.contains(townTypes[0]))
            town = townTypes[0];
        else if (allTypes.contains(townTypes[1]))
            town = townTypes[1];

        JSONObject jsonObject;
        for (int i = 0; i < addressComponentLength; i++) {
            jsonObject = address_components.getJSONObject(i);
            JSONArray types = jsonObject.getJSONArray("types");
            final int length = types.length();
            for (int j = 0; j < length; j++) {
                String type = types.getString(j);
                // The empty-string checks stop an empty cityType or town from matching anything.
                // When several components carry the chosen type, the last one in the array wins.
                if (!TextUtils.isEmpty(cityType) && type.equalsIgnoreCase(cityType)) {
                    cityName = jsonObject.getString("long_name");
                } else if (!TextUtils.isEmpty(town) && type.equalsIgnoreCase(town)) {
                    townShip = jsonObject.getString("long_name");
                } else if ("country".equalsIgnoreCase(type)) {
                    country = jsonObject.getString("long_name");
                }
            }
        }
    }

    /**
     * departure_time is sent as the decimal string of the given long, and both the origin and
     * destination strings are passed through as given.
     */
    public void getDirection(String latLngOrigin, String latLngDestination, long departureTime, final CallBack<DirectionModel> callBack){
        AppController appController = AppController.getInstance();

        Uri.Builder uri = new Uri.Builder();
        uri.scheme(GOOGLE.getScheme())
                .encodedAuthority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("directions")
                .appendPath("json")
                .appendQueryParameter("origin",latLngOrigin)
                .appendQueryParameter("destination",latLngDestination)
                .appendQueryParameter("departure_time", Long.toString(departureTime))
                .appendQueryParameter("key", "YOUR_GOOGLE_MAPS_API_KEY");

        Call<DirectionModel> call = appController.getApiManager().getDirectionsApi(uri.toString());

        call.enqueue(new Callback<DirectionModel>() {
            @Override
            public void onResponse(Call<DirectionModel> call, Response<DirectionModel> response) {
                DirectionModel body = response.body();
                // A non-successful response or an empty body reports a failure with no model.
                if (response.isSuccessful() && body != null) {
                    // A non-OK status still hands the parsed body to responseFailure, so the
                    // caller can read its status; only HTTP errors or a missing body yield null.
                    if (body.status.equalsIgnoreCase("ok")) {
                        callBack.success(body);
                    } else {
                        callBack.responseFailure(body);
                    }
                } else {
                    callBack.responseFailure(null);
                }
                apiCalls.remove(call);//remove call
            }

            @Override
            public void onFailure(Call<DirectionModel> call, Throwable t) {
                // The call is removed before the callback runs, so the callback may start new
                // requests without the finished call still being tracked.
                apiCalls.remove(call);//remove call
                callBack.connectionFailure(t);
            }
        });

        apiCalls.add(call);
    }

    /**
     * Same request and result flow as getDirection, with metric units requested and plural
     * origins/destinations parameters that take the strings unchanged.
     */
    public void getDistanceMatrix(String latLngOrigin, String latLngDestination, final CallBack<DistanceMatrixResponse> callBack){
        AppController appController = AppController.getInstance();

        Uri.Builder uri = new Uri.Builder();
        uri.scheme(GOOGLE.getScheme())
                .encodedAuthority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("distancematrix")
                .appendPath("json")
                .appendQueryParameter("origins",latLngOrigin)
                .appendQueryParameter("destinations",latLngDestination)
                .appendQueryParameter("units", "metric")
                .appendQueryParameter("key", "YOUR_GOOGLE_MAPS_API_KEY");

        Call<DistanceMatrixResponse> call = appController.getApiManager().getDistanceMatrixApi(uri.toString());

        call.enqueue(new Callback<DistanceMatrixResponse>() {
            @Override
            public void onResponse(Call<DistanceMatrixResponse> call, Response<DistanceMatrixResponse> response) {
                DistanceMatrixResponse body = response.body();
                if (body != null && response.isSuccessful()) {
                    if (body.status.equalsIgnoreCase("ok")) {
                        callBack.success(body);
                    } else {
                        callBack.responseFailure(body);
                    }
                } else {
                    callBack.responseFailure(null);
                }
                apiCalls.remove(call);//remove call
            }

            @Override
            public void onFailure(Call<DistanceMatrixResponse> call, Throwable t) {
                apiCalls.remove(call);//remove call
                callBack.connectionFailure(t);
            }
        });

        apiCalls.add(call);
    }

    /**
     * Retrofit reports a cancelled enqueued call through onFailure, so callbacks may still receive
     * a failure after this method returns. Clearing the list afterwards drops calls whose
     * callbacks never removed them.
     */
    public void cancelAllApiIfRunning() {
        if (addressAsyn != null) {
            addressAsyn.cancel(true);
            addressAsyn = null;
        }
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    /**
     * The radius is 35000 metres. Latitude and longitude are joined with a comma, and a null
     * Double would be sent as the text "null".
     */
    public void getNearestLocation(final Double latitude, final Double longitude, final CallBack<NearbyPlaceResponse> callBack){
        AppController appController = AppController.getInstance();
        Uri.Builder uri = new Uri.Builder();
        uri.scheme(GOOGLE.getScheme())
                .encodedAuthority(GOOGLE_API)
                .appendPath("maps")
                .appendPath("api")
                .appendPath("place")
                .appendPath("nearbysearch")
                .appendPath("json")
                .appendQueryParameter("location", latitude + "," + longitude)
                .appendQueryParameter("radius", String.valueOf(35000))
                .appendQueryParameter("sensor", "false")
                .appendQueryParameter("key", Constants.PLACE_GOOGLE_SERVER_KEY);

        Call<NearbyPlaceResponse> call = appController.getApiManager().getNearestPlaceApi(uri.toString());

        call.enqueue(new Callback<NearbyPlaceResponse>() {
            @Override
            public void onResponse(Call<NearbyPlaceResponse> call, Response<NearbyPlaceResponse> response) {

                NearbyPlaceResponse body = response.body();

                // An HTTP error status comes without a body and reports a failure.
                if (body != null && body.getStatus().equals("OK")){
                    callBack.success(body);
                }else {
                    callBack.responseFailure(body);
                }

            }

            @Override
            public void onFailure(Call<NearbyPlaceResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });
    }

    /**
     * Static, so it holds no implicit outer reference. It reads and writes the outer instance's
     * fields directly and runs its result handling on the main thread.
     */
    private static class GeoCoderAddressAsyn extends AsyncTask<Void, LatLng, List<Address>> {

        private GoogleApiUtil googleApiUtil;

        GeoCoderAddressAsyn(GoogleApiUtil googleApiUtil) {
            this.googleApiUtil = googleApiUtil;
        }

        @Override
        protected List<Address> doInBackground(Void... voids) {
            try {
                // Asks for at most one address. An IOException or an IllegalArgumentException
                // returns null, which sends onPostExecute to the web fallback.
                return googleApiUtil.geocoder.getFromLocation(googleApiUtil.lat, googleApiUtil.lng, 1);
            } catch (IOException | IllegalArgumentException ex) {
                // geocoder unavailable or invalid coordinates: fall back to the web API
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // City and township are filled only when still empty. The township is taken only
                // if the caller asked for one.
                if (TextUtils.isEmpty(googleApiUtil.cityName)) {
                    googleApiUtil.cityName = address.getLocality();
                }
                if (TextUtils.isEmpty(googleApiUtil.townShip) && googleApiUtil.isTownShip) {
                    googleApiUtil.townShip = address.getSubLocality();
                }
                // Country is overwritten unconditionally and may become null if the address has no
                // country name.
                googleApiUtil.country = address.getCountryName();

                StringBuilder addressString = new StringBuilder();
                int maxAddressLineIndex = address.getMaxAddressLineIndex();
                // getMaxAddressLineIndex returns -1 when the address has no lines. The lines are
                // joined with ", "; for example "12 Main St" and "Springfield" give "12 Main St,
                // Springfield".
                if (maxAddressLineIndex != -1) {
                    for (int i = 0; i <= maxAddressLineIndex; i++) {
                        addressString.append(address.getAddressLine(i));
                        if (maxAddressLineIndex != i)
                            addressString.append(", ");
                    }
                    googleApiUtil.prefixAddress = addressString.toString();
                }
                Logger.i(TAG, googleApiUtil.prefixAddress + googleApiUtil.cityName + "," + googleApiUtil.townShip);
                // With no address lines the web geocode runs, replacing prefixAddress and possibly
                // overwriting the city and township set above.
                if (TextUtils.isEmpty(googleApiUtil.prefixAddress)) {
                    googleApiUtil.getAddressFromApi(googleApiUtil.lat, googleApiUtil.lng);
                } else {
                    googleApiUtil.passInformation(googleApiUtil.lat, googleApiUtil.lng,true);
                }

            } else {
                googleApiUtil.getAddressFromApi(googleApiUtil.lat, googleApiUtil.lng);
            }
        }
    }
}
