/*
 * A single form that switches between sign-up and login, with the current mode kept as the submit
 * view's tag. Submitting validates the input, shows a blocking progress dialog and posts a request
 * on the application's Otto bus. Responses reach the @Subscribe methods only while the fragment is
 * resumed. An "OTP Sent" status hands the trimmed phone number to the parent LoginDialogFragment,
 * which opens the OTP screen. The fragment must be a child of LoginDialogFragment, because the
 * close and success paths cast getParentFragment to that type.
 */
package com.lorlenix.scratchfinder.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlenix.scratchfinder.FirebaseEvents;
import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.application.ScratchFinderApplication;
import com.lorlenix.scratchfinder.dialogs.Dialogs;
import com.lorlenix.scratchfinder.models.Error;
import com.lorlenix.scratchfinder.models.ManualOTPSignUpRequest;
import com.lorlenix.scratchfinder.models.OTPLoginRequest;
import com.lorlenix.scratchfinder.models.OTPLoginResponse;
import com.lorlenix.scratchfinder.models.OTPSignUpResponse;
import com.lorlenix.scratchfinder.utilities.Utils;
import com.squareup.otto.Subscribe;

public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * These string tags mark the form mode on the submit view. They are separate from
     * LoginDialogFragment's int LOGIN and SIGN_UP flow types.
     */
    public static final String LOGIN = "login";
    public static final String SIGNUP = "sign_up";
    private ProgressDialog progressDialog;
    private TextView submit;
    private TextView toggleText;
    private TextView loginText;
    private TextView title;
    private EditText name;
    private EditText email;
    private EditText phone;
    /**
     * Read from the arguments under the parent's OPEN_LOGIN key, so both fragments share one key.
     */
    private boolean isLoginToBeShown = false;
    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private LinearLayout toggleLayout;
    private ImageButton close;

    public static LoginFragment newInstance(boolean isLoginToBeShown) {
        Bundle args = new Bundle();
        args.putBoolean(LoginDialogFragment.OPEN_LOGIN, isLoginToBeShown);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once in onCreate and made non-cancellable, so the user cannot dismiss it while a
        // bus request is pending. It closes only on a response, an error or onPause.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Bundle data = getArguments();
        if (data != null) {
            isLoginToBeShown = data.getBoolean(LoginDialogFragment.OPEN_LOGIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // SOFT_INPUT_ADJUST_NOTHING is applied to the activity's window, so the keyboard covers
        // that window's content instead of resizing or panning it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleText = (TextView) view.findViewById(R.id.textView_toggle);
        loginText = ((TextView) view.findViewById(R.id.textview_text));
        name = ((EditText) view.findViewById(R.id.input_name));
        email = ((EditText) view.findViewById(R.id.input_email));
        phone = ((EditText) view.findViewById(R.id.input_phone));
        submit = ((TextView) view.findViewById(R.id.submit));
        title = ((TextView) view.findViewById(R.id.title));
        nameLayout = (TextInputLayout) view.findViewById(R.id.input_layout_name);
        emailLayout = ((TextInputLayout) view.findViewById(R.id.input_layout_email));
        toggleLayout = ((LinearLayout) view.findViewById(R.id.linearlayout_sign_up));
        close = ((ImageButton) view.findViewById(R.id.close));
        // Capitalizes each word of the name as it is typed.
        name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
        close.setOnClickListener(this);
        submit.setOnClickListener(this);
        toggleLayout.setOnClickListener(this);
        // The form defaults to sign-up mode. The tag is the only record of the mode, and onClick
        // reads it to choose both the toggle action and the submit path.
        submit.setTag(SIGNUP);

        // This repeats the login branch of the toggle in onClick, so a change to either must be
        // mirrored in the other.
        if (isLoginToBeShown) {
            submit.setTag(LOGIN);
            nameLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            title.setText("Login");
            submit.setText("LOGIN");
            loginText.setText("New user ?");
            toggleText.setText("SIGN UP");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits event delivery to the
        // resumed state. A response posted while paused does not reach this fragment.
        ScratchFinderApplication.getBus().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the progress dialog on pause keeps it from staying on screen while this fragment
        // is not registered to receive the reply that would close it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ScratchFinderApplication.getBus().unregister(this);
    }

    @Subscribe
    public void onLogin(OTPLoginResponse otpLoginResponse) {
        progressDialog.dismiss();
        // Any other status only closes the progress dialog and leaves the form as it was. The
        // phone number is read from the field again at response time.
        if (otpLoginResponse.status.equalsIgnoreCase("OTP Sent")) {
            ((LoginDialogFragment) getParentFragment()).switchToOTPFragment(phone.getText().toString().trim(), LoginDialogFragment.LOGIN);
        }
    }

    @Subscribe
    public void onSignup(OTPSignUpResponse otpSignUpResponse) {
        progressDialog.dismiss();
        // On success the parent gets SIGN_UP, so a later OTP success reports onSignUpSuccess to
        // the listener.
        if (otpSignUpResponse.status.equalsIgnoreCase("OTP Sent")) {
            ((LoginDialogFragment) getParentFragment()).switchToOTPFragment(phone.getText().toString().trim(), LoginDialogFragment.SIGN_UP);
        }
    }

    @Subscribe
    public void onError(Error error) {

        // Only the two known messages get an alert dialog. Any other error just closes the
        // progress dialog without telling the user.
        if (error.message.equalsIgnoreCase(Error.USER_DOESNOT_EXISTS)) {//user doesnt exist
            Dialogs.showAlertDialog(getActivity(), "Login failed", "User doesn't exists. Please sign up.", null);
        } else if (error.message.equalsIgnoreCase(Error.USER_ALREADY_EXISTS)) {//user already exists
            Dialogs.showAlertDialog(getActivity(), "Signup failed", "User already exists. Please login.", null);
        }
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.linearlayout_sign_up) {
            // The toggle flips the mode tag and swaps the visibility of the name and email fields
            // along with the visible texts.
            if (submit.getTag().equals(SIGNUP)) {
                FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "Already a user ? Login Clicked");

                submit.setTag(LOGIN);
                nameLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                title.setText("Login");
                submit.setText("LOGIN");
                loginText.setText("New user ?");
                toggleText.setText("SIGN UP");
            } else {
                FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "New user ? Sign up Clicked");

                submit.setTag(SIGNUP);
                nameLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.VISIBLE);
                title.setText("Sign Up");
                submit.setText("SIGN UP");
                loginText.setText("Already an User ?");
                toggleText.setText("LOGIN");
            }

        } else if (view.getId() == R.id.submit) {
            // Connectivity is checked before any validation, so an offline tap only shows a toast.
            if (Utils.isOnline(getActivity())) {
                if (submit.getTag().equals(LOGIN)) {
                    // Login mode checks only the phone number. The name and email fields are
                    // hidden and ignored.
                    if (Utils.isValidPhoneNumber(phone.getText())) {
                        progressDialog.show();
                        FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "Submit Clicked", "Login - User sent to OTP screen");
                        ScratchFinderApplication.getBus().post(new OTPLoginRequest(phone.getText().toString().trim()));
                    } else {
                        FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "Submit Clicked", "Login - Invalid phone number");
                        phone.setError("Enter a valid mobile number.");
                    }
                } else if (submit.getTag().equals(SIGNUP)) {
                    // All three checks must pass before the request is posted. Otherwise only the
                    // first failing field, in the order name, phone, email, gets an error message.
                    if (!TextUtils.isEmpty(name.getText().toString().trim()) && Utils.isValidPhoneNumber(phone.getText().toString().trim()) && Utils.isValidEmail(email.getText().toString().trim())) {
                        progressDialog.show();
                        FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "Submit Clicked", "Sign up - User sent to OTP screen");
                        ScratchFinderApplication.getBus().post(new ManualOTPSignUpRequest(phone.getText().toString().trim(), name.getText().toString().trim(), email.getText().toString().trim(),"android","1"));
                    } else {
                        if (TextUtils.isEmpty(name.getText().toString().trim())) {
                            FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "Submit Clicked", "Sign up - Invalid name");
                            name.setError("Enter a valid name");
                        } else if (!Utils.isValidPhoneNumber(phone.getText().toString().trim())) {
                            FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "Submit Clicked", "Sign up - Invalid phone number");
                            phone.setError("Enter valid phone number");
                        } else if (!Utils.isValidEmail(email.getText().toString().trim())) {
                            FirebaseEvents.sendEventsToFireBase(getActivity(), "Login/Sign up Screen", "Submit Clicked", "Sign up - Invalid email");
                            email.setError("Enter a valid email address");
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Please connect to internet !", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.close) {
            ((LoginDialogFragment) getParentFragment()).onCancelled();
        }
    }
}
