/*
 * Shows the account summary and the lead list. Both are fetched by posting request events on the
 * app bus and filled in by the @Subscribe handlers when the matching responses arrive. The
 * activity is on the bus only between onResume and onPause. onResume reloads whenever a token is
 * stored, so the data refreshes each time the screen returns. Without a token the login dialog
 * runs first, and its success callbacks load the account. Tapping a lead opens its details sheet,
 * and the two buttons start the upload and walkthrough screens.
 */
package com.lorlenix.scratchfinder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.scratchfinder.FirebaseEvents;
import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.application.ScratchFinderApplication;
import com.lorlenix.scratchfinder.dialogs.Dialogs;
import com.lorlenix.scratchfinder.fragments.LeadsAddedFragment;
import com.lorlenix.scratchfinder.fragments.LoginDialogFragment;
import com.lorlenix.scratchfinder.models.GetAccountSummaryRequest;
import com.lorlenix.scratchfinder.models.GetAccountSummaryResponse;
import com.lorlenix.scratchfinder.models.GetLeadsRequest;
import com.lorlenix.scratchfinder.models.GetLeadsResponse;
import com.lorlenix.scratchfinder.models.UploadLeadResponse;
import com.lorlenix.scratchfinder.preferences.Preferences;
import com.squareup.otto.Subscribe;

/**
 * Home screen: the account summary and the user's leads. Without a stored token it asks the user
 * to log in first and loads both after the login.
 */
public class MyAccountActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoginDialogFragment.LoginListener {

    /**
     * Summary labels, bound once in onCreate and rewritten on each summary response.
     */
    private TextView earnedCash, allotedCash, converted, statusCounts;
    private ArrayAdapter<UploadLeadResponse> leadsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        earnedCash = (TextView) findViewById(R.id.earned_cash);
        allotedCash = (TextView) findViewById(R.id.alloted_cash);
        converted = (TextView) findViewById(R.id.converted);
        statusCounts = (TextView) findViewById(R.id.status_counts);
        findViewById(R.id.upload_scratch).setOnClickListener(this);
        findViewById(R.id.how_it_works).setOnClickListener(this);

        // super.getView inflates or reuses the row and puts the item's toString into lead_car; the
        // override then replaces that with the car name and sets the owner.
        leadsAdapter = new ArrayAdapter<UploadLeadResponse>(this, R.layout.leads_list_row, R.id.lead_car) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                UploadLeadResponse lead = getItem(position);
                ((TextView) row.findViewById(R.id.lead_car)).setText(carName(lead));
                ((TextView) row.findViewById(R.id.lead_owner)).setText(lead.name);
                return row;
            }
        };
        ListView leadsList = (ListView) findViewById(R.id.leads_list);
        leadsList.setAdapter(leadsAdapter);
        leadsList.setOnItemClickListener(this);

        // Both prompts run only on first creation. After a recreate savedInstanceState is
        // non-null, so neither the uploaded alert nor a second login dialog appears again.
        if (savedInstanceState == null && getIntent().getBooleanExtra("is_lead_uploaded_successfully", false)) {
            Dialogs.showAlertDialog(this, "Uploaded", "Your lead has been uploaded.", null);
        }
        if (savedInstanceState == null && Preferences.getUserToken(this) == null) {
            LoginDialogFragment.newInstance(true).show(getSupportFragmentManager(), "login_dialog");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before posting lets the responses reach this activity; while paused it is
        // unregistered and misses any response.
        ScratchFinderApplication.getBus().register(this);
        // With no token yet, loading waits for onLoginSuccess or onSignUpSuccess.
        if (Preferences.getUserToken(this) != null) {
            loadAccount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScratchFinderApplication.getBus().unregister(this);
    }

    /**
     * The two requests are independent; each response fills its own part of the screen, in either
     * order.
     */
    private void loadAccount() {
        ScratchFinderApplication.getBus().post(new GetAccountSummaryRequest());
        ScratchFinderApplication.getBus().post(new GetLeadsRequest());
    }

    /**
     * Brand name then model name with one space, e.g. "Hyundai i20"; the lead, its carModelDetails
     * and its brand must be non-null.
     */
    private static String carName(UploadLeadResponse lead) {
        return lead.carModelDetails.brand.name + " " + lead.carModelDetails.name;
    }

    @Subscribe
    public void onAccountSummary(GetAccountSummaryResponse summary) {
        earnedCash.setText("Earned cash: " + summary.earnedCash);
        allotedCash.setText("Allotted cash: " + summary.allotedCash);
        converted.setText("Converted: " + summary.numPickedUp);
        // One line per status count. trim drops the trailing newline, so two counts give "Status
        // 1: 2\nStatus 2: 1", and an empty list gives an empty label.
        StringBuilder counts = new StringBuilder();
        for (GetAccountSummaryResponse.StatusCount statusCount : summary.statusCounts) {
            counts.append("Status ").append(statusCount.status).append(": ").append(statusCount.count).append('\n');
        }
        statusCounts.setText(counts.toString().trim());
    }

    @Subscribe
    public void onLeads(GetLeadsResponse leads) {
        // Clearing first makes each response replace the list rather than append to it.
        leadsAdapter.clear();
        leadsAdapter.addAll(leads.results);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UploadLeadResponse lead = leadsAdapter.getItem(position);
        // The sheet receives the lead's fields one by one, so lead.media must be non-null.
        LeadsAddedFragment.newInstance(carName(lead), lead.name, lead.phone, lead.media.mediaUrl, lead.status)
                .show(getSupportFragmentManager(), "lead_details");
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons fall through and do nothing.
        switch (view.getId()) {
            case R.id.upload_scratch:
                startActivity(new Intent(this, ScratchUploadActivity.class));
                break;
            case R.id.how_it_works:
                startActivity(new Intent(this, WalkthroughActivity.class));
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
        FirebaseEvents.sendEventsToFireBase(this, "My Account Screen", "Login successful");
        // The token was missing at onResume, so the account is loaded here once login succeeds.
        loadAccount();
    }

    @Override
    public void onSignUpSuccess() {
        FirebaseEvents.sendEventsToFireBase(this, "My Account Screen", "Sign up successful");
        loadAccount();
    }

    @Override
    public void onLoginCancelled() {
        // Only logged; without a token nothing loads until a later resume finds one.
        FirebaseEvents.sendEventsToFireBase(this, "My Account Screen", "Login cancelled");
    }
}
