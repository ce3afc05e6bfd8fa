// Part of the Play services places stand-in: a search screen that looks typed text up with Android's Geocoder (preferring the bounds bias) and returns the chosen place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {

    private final Handler handler = new Handler();
    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText query;
    private Geocoder geocoder;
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
                        List<Address> found = null;
                        if (bounds != null) {
                            found = geocoder.getFromLocationName(text, 10, bounds[0], bounds[1], bounds[2], bounds[3]);
                        }
                        if (found == null || found.isEmpty()) {
                            found = geocoder.getFromLocationName(text, 10);
                        }
                        final List<Address> answer = found != null ? found : new ArrayList<Address>();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (id == searchId) show(answer);
                            }
                        });
                    } catch (final IOException e) {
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
        if (!Geocoder.isPresent()) {
            finishWithError(new Status(CommonStatusCodes.API_NOT_CONNECTED, "No geocoder on this device"));
            return;
        }
        geocoder = new Geocoder(this);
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
