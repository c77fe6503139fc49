/*
 * Shows a code-entry screen for one phone number and sends each entered code as an
 * OTPValidationRequest on the application's Otto bus, then handles the reply, which arrives as an
 * OTPValidationResponse or an Error event. A code can arrive in three ways: typed in, filled in
 * from a local "otp-received" broadcast, or resubmitted by tapping the arrow icon at the field's
 * right edge. Typed and broadcast codes both pass through afterTextChanged. The progress dialog
 * built in onCreate is shown on each submit and is closed by either bus handler or by onPause. Bus
 * events reach this screen only between onResume and onPause, while the broadcast receiver stays
 * registered from onCreate to onDestroy. On success the user's details go to Preferences and the
 * parent LoginDialogFragment is told, with the type from the arguments.
 */
package com.lorlenix.scratchfinder.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorlenix.scratchfinder.FirebaseEvents;
import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.application.ScratchFinderApplication;
import com.lorlenix.scratchfinder.dialogs.Dialogs;
import com.lorlenix.scratchfinder.models.Error;
import com.lorlenix.scratchfinder.models.OTPValidationRequest;
import com.lorlenix.scratchfinder.models.OTPValidationResponse;
import com.lorlenix.scratchfinder.preferences.Preferences;
import com.squareup.otto.Subscribe;

/**
 * One instance serves as the close-button click listener, the code field's text watcher and its
 * touch listener, all wired in onViewCreated.
 */
public class OTPValidationFragment extends Fragment implements View.OnClickListener, TextWatcher, View.OnTouchListener {

    /**
     * Read from the arguments in onCreate, then shown in the header and sent with every validation
     * request; stays null when no arguments were set.
     */
    private String phone;
    /**
     * Stays 0 without arguments; passed back unchanged to the parent on success.
     */
    private int type;
    TextView phoneNumber;
    EditText oTPEditText;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String PHONE = "phone";
    public static final String TYPE = "type";

    /**
     * Created once in onCreate, before onPause or any submit can touch it; it cannot be cancelled
     * by the user, so only the bus handlers or onPause close it.
     */
    private ProgressDialog progressDialog;
    private ImageButton close;

    /**
     * Fills the code field from a local "otp-received" broadcast while the screen is resumed, when
     * the bus can bring the answer. Setting the text runs afterTextChanged as typing would, so a
     * four-character code is submitted at once.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otp = intent.getStringExtra("otp");
            if (isResumed()) {
                fillOtpEditText(otp);
            }
        }
    };

    /**
     * Values go into the arguments Bundle rather than fields, so they survive the system
     * recreating the fragment.
     */
    public static OTPValidationFragment newInstance(String phone, int type) {
        OTPValidationFragment fragment = new OTPValidationFragment();
        Bundle args = new Bundle();
        args.putString(PHONE, phone);
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otpvalidation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        phoneNumber = (TextView)view.findViewById(R.id.textview_show_phone_number);
        oTPEditText = (EditText)view.findViewById(R.id.edittext_otp);
        close = (ImageButton) view.findViewById(R.id.close);
        oTPEditText.requestFocus();
        oTPEditText.addTextChangedListener(this);
        oTPEditText.setOnTouchListener(this);
        // onCreate has already run by now, so phone is filled whenever arguments were given.
        if(phone!=null){
            phoneNumber.setText(phone);
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Pops the parent's child back stack; when that stack is empty the tap does
                // nothing.
                if(getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragment().getChildFragmentManager().popBackStack();
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so replies posted while paused are not delivered
        // to this screen.
        ScratchFinderApplication.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closed here because the handlers that normally dismiss it stop receiving events after
        // the unregister below.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ScratchFinderApplication.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mMessageReceiver);
    }


    @Subscribe
    public void onError(Error error) {
        // Every Error closes the dialog, but only OTP_VALIDATION_FAILED, compared ignoring case,
        // logs an event and shows a message; other errors close silently here.
        progressDialog.dismiss();
        if (error.message.equalsIgnoreCase(Error.OTP_VALIDATION_FAILED)) {
            FirebaseEvents.sendEventsToFireBase(getActivity(),"OTP Screen","OTP Validation Failed");
            Dialogs.showAlertDialog(getActivity(), "OTP validation failed.", "Please enter 4-digit code sent to your mobile number.", null);
        }
    }


    @Subscribe
    public void onOTPValidated(OTPValidationResponse otpValidationResponse) {
        progressDialog.dismiss();
        // Only the exact status "OTP is Valid" counts as success; any other status just closes the
        // dialog.
        if (otpValidationResponse.status.equals("OTP is Valid")) {
            FirebaseEvents.sendEventsToFireBase(getActivity(),"OTP Screen","OTP Validation Successful");
            Preferences.setUserId(getActivity(), String.valueOf(otpValidationResponse.user.id));
            // Stored with the prefix already applied, e.g. token abc is saved as "JWT abc".
            Preferences.setUserToken(getActivity(), "JWT " + otpValidationResponse.token);
            Preferences.setUserName(getActivity(), otpValidationResponse.user.name);
            Preferences.setUserEmail(getActivity(), otpValidationResponse.user.email);
            Preferences.setUserPhone(getActivity(), otpValidationResponse.user.phone);
            ((LoginDialogFragment)getParentFragment()).onOTPValidationSucess(type);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life; the receiver itself ignores codes that arrive
        // while the screen is paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("otp-received"));
        Bundle data = getArguments();
        if(data!=null){
            phone = data.getString(PHONE);
            type = data.getInt(TYPE);
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Validating...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Submits once the trimmed text has exactly four characters, e.g. " 1234 " is sent as
        // 1234, while 123 or 12345 only clear the arrow; the arrow set here is what onTouch checks
        // for.
        if(!TextUtils.isEmpty(editable.toString()) && editable.toString().trim().length() == 4){
            progressDialog.show();
            oTPEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_forward_black_24dp, 0);
            // Sends the trimmed code, the stored token and user id, and the phone from the
            // arguments; the answer comes back through onOTPValidated or onError.
            ScratchFinderApplication.getBus().post(new OTPValidationRequest(editable.toString().trim(), Preferences.getUserToken(getActivity()),
                    Preferences.getUserId(getActivity()), phone));
        }else{
            oTPEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift is checked, and only while a drawable sits at index 2, the
        // right-hand slot.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (oTPEditText.getCompoundDrawables()[2] != null) {
                // An ACTION_UP within one icon width of the field's right edge counts as a tap on
                // the arrow and resubmits the current text. Both x and the edge are in the
                // field's own coordinates.
                if (event.getX() >= (oTPEditText.getWidth() - oTPEditText.getCompoundDrawables()[2].getBounds().width())) {
                    progressDialog.show();
                    ScratchFinderApplication.getBus().post(new OTPValidationRequest(oTPEditText.getText().toString().trim(), Preferences.getUserToken(getActivity()),
                            Preferences.getUserId(getActivity()), phone));
                    // Returning true consumes the lift so the field does not also treat it as an
                    // ordinary tap; every other touch falls through with false.
                    return true;
                }
            }
        }
        return false;
    }

    private void fillOtpEditText(String otp){
        oTPEditText.setText(otp);
    }
}
