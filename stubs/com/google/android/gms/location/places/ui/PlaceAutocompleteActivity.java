// Part of the Play services places stand-in: a search screen that looks typed text up with the Places text-search web service (biased to the bounds' centre) and returns the chosen place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceAutocompleteActivity extends Activity {

    private final Handler handler = new Handler();
    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText query;
    private double[] bounds;
    private int searchId;

    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            final String text = query.getText().toString().trim();
            final int id = ++searchId;
            if (text.length() < 2) {
                show(new ArrayList<Address>());
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<Address> answer = textSearch(text);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (id == searchId) show(answer);
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishWithError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
                            }
                        });
                    }
                }
            }).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bounds = getIntent().getDoubleArrayExtra(PlaceAutocomplete.EXTRA_BOUNDS);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setSingleLine(true);
        query.setInputType(InputType.TYPE_CLASS_TEXT);
        query.setHint(android.R.string.search_go);
        root.addView(query, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(search);
                handler.postDelayed(search, 300);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = results.get(position);
                Intent data = new Intent();
                data.putExtra(PlaceAutocomplete.EXTRA_NAME, name(address));
                data.putExtra(PlaceAutocomplete.EXTRA_LATLNG, new LatLng(address.getLatitude(), address.getLongitude()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        query.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(search);
    }

    /** Asks the Places text-search web service (the google.api setting, as the app's own web calls) for the typed text. */
    private List<Address> textSearch(String text) throws Exception {
        // Results come from the Places text-search web service, not from the autocomplete
        // predictions that the Play services screen lists.
        String url = System.getProperty("google.api", "https://maps.googleapis.com") + "/maps/api/place/textsearch/json?query="
                + URLEncoder.encode(text, "UTF-8");
        // Only the centre of the bounds is sent as the bias, not the whole rectangle as in Play
        // services; for example, bounds from 10,20 to 12,24 add location=11.0,22.0.
        if (bounds != null) url += "&location=" + (bounds[0] + bounds[2]) / 2 + "," + (bounds[1] + bounds[3]) / 2;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        } finally {
            connection.disconnect();
        }
        JSONArray results = new JSONObject(body.toString("UTF-8")).optJSONArray("results");
        List<Address> found = new ArrayList<>();
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject place = results.getJSONObject(i);
            JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
            Address address = new Address(Locale.getDefault());
            address.setFeatureName(place.getString("name"));
            address.setAddressLine(0, place.optString("formatted_address", place.getString("name")));
            address.setLatitude(location.getDouble("lat"));
            address.setLongitude(location.getDouble("lng"));
            found.add(address);
        }
        return found;
    }

    private void show(List<Address> found) {
        results.clear();
        results.addAll(found);
        adapter.clear();
        for (Address address : found) {
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            String name = name(address);
            adapter.add(line == null || line.equals(name) ? name : name + "\n" + line);
        }
    }

    private static String name(Address address) {
        if (address.getFeatureName() != null) return address.getFeatureName();
        if (address.getMaxAddressLineIndex() >= 0) return address.getAddressLine(0);
        return address.getLatitude() + "," + address.getLongitude();
    }

    private void finishWithError(Status status) {
        setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, status));
        finish();
    }
}
