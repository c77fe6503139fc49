/*
 * Lets the user search cars by name and returns the picked one to the caller. Each edit longer
 * than one character, and the keyboard's search action, posts a SearchCarRequest on the bus.
 * Replies fill the list only if they match the current field text. Tapping a row returns the
 * brand-plus-model name and the car id as RESULT_OK extras, while back returns RESULT_CANCELED.
 */
package com.lorlenix.scratchfinder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.application.ScratchFinderApplication;
import com.lorlenix.scratchfinder.models.SearchCarRequest;
import com.lorlenix.scratchfinder.models.SearchCarResponse;
import com.lorlenix.scratchfinder.utilities.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SelectCarActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, TextWatcher {

    /**
     * Extra keys that ScratchUploadActivity reads from this activity's result intent.
     */
    public static final String CAR_NAME = "car_name";
    public static final String CAR_ID = "car_id";
    private ListView carsListView;
    /**
     * Row labels whose positions match searchCarResponse.results indices, which onItemClick relies
     * on.
     */
    private List<String> cars = new ArrayList<>();
    private ArrayAdapter arrayAdapter;
    private SearchCarResponse searchCarResponse;
    private EditText searchCarEditText;
    private ProgressBar progressBar;
    private ImageView highlightIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);

        searchCarEditText = (EditText) findViewById(R.id.editText_search_car);
        highlightIV = (ImageView) findViewById(R.id.highlight_iv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        carsListView = (ListView) findViewById(R.id.listView_car);
        // The adapter is built over cars here but attached to the list only when results first
        // arrive.
        arrayAdapter = new ArrayAdapter<>(this, R.layout.search_car_list_row, R.id.text1, cars);

        carsListView.setOnItemClickListener(this);
        searchCarEditText.setOnEditorActionListener(this);
        searchCarEditText.addTextChangedListener(this);
    }

    public void backClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScratchFinderApplication.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScratchFinderApplication.getBus().unregister(this);
    }

    @Subscribe
    public void onSearchResult(SearchCarResponse searchCarResponse) {
        // The spinner is hidden before the staleness check, so it also goes away for dropped
        // replies.
        progressBar.setVisibility(View.INVISIBLE);
        // A reply for text no longer in the field, late or out of order, is dropped.
        if (!searchCarResponse.query.equals(searchCarEditText.getText().toString().trim())) {
            return;
        }
        // For example, a reply for "ho" arriving while the field reads "hon" is dropped above, and
        // only a matching reply replaces the rows.
        cars.clear();

        this.searchCarResponse = searchCarResponse;

        for (int i = 0; i < searchCarResponse.results.size(); i++) {
            // Each label is the brand name, a space, then the model name.
            cars.add(searchCarResponse.results.get(i).brand.name + " " + searchCarResponse.results.get(i).name);
        }

        carsListView.setVisibility(View.VISIBLE);
        carsListView.setAdapter(arrayAdapter);
    }

    @Subscribe
    public void onError(com.lorlenix.scratchfinder.models.Error error) {
        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, "Please check your internet and try again", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false for others leaves default editor
        // handling in place.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchCar(v.getText().toString());
                Utils.hideKeyboard(this);
                return true;
            default:
                break;
        }
        return false;
    }

    private void searchCar(String carName) {
        // Requires at least two characters after trimming, so " a " shows the empty-field toast.
        if (carName.trim().length() > 1) {
            if (Utils.isOnline(this)) {
                progressBar.setVisibility(View.VISIBLE);
                // The request carries the trimmed text, matching the trimmed field text that
                // onSearchResult compares against.
                ScratchFinderApplication.getBus().post(new SearchCarRequest(carName.trim()));
            } else {
                Toast.makeText(this, "Please check your internet and try again", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please enter something in the text field", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes results directly because cars was built from results in the same order.
        intent.putExtra(CAR_NAME, searchCarResponse.results.get(position).brand.name + " " + searchCarResponse.results.get(position).name);
        intent.putExtra(CAR_ID, searchCarResponse.results.get(position).id);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // ScratchUploadActivity ignores a RESULT_CANCELED car selection, so its previous car
        // stays.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void clearClicked(View v) {
        // Emptying the field triggers afterTextChanged, which clears and hides the list.
        searchCarEditText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length is checked untrimmed here: "a " passes this check, but searchCar trims it to one
        // character and shows a toast instead of searching.
        if (s.toString().length() > 1) {
            highlightIV.setVisibility(View.VISIBLE);
            searchCar(s.toString());
        } else {
            highlightIV.setVisibility(View.INVISIBLE);
            cars.clear();
            arrayAdapter.notifyDataSetChanged();
            carsListView.setVisibility(View.GONE);
        }
    }
}
