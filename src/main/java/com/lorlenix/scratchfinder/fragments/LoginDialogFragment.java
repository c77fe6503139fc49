/*
 * Dialog that hosts the login and sign-up flow as child fragments: first a LoginFragment, then an
 * OTP validation screen pushed onto the child back stack. The hosting activity is expected to
 * implement LoginListener. It is told whether OTP validation succeeded for login or sign-up, or
 * whether the user cancelled, and the dialog then dismisses itself. A back press unwinds the child
 * screens before it counts as a cancellation.
 */
package com.lorlenix.scratchfinder.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.scratchfinder.R;

public class LoginDialogFragment extends DialogFragment {

    /**
     * These are flow types. They are handed to the OTP screen and come back through
     * onOTPValidationSucess, where they decide which listener callback fires.
     */
    public static final int LOGIN = 1;
    public static final int SIGN_UP = 2;
    /**
     * Assigned in onAttach only when the context implements LoginListener. Otherwise the cast
     * failure is logged and this stays null.
     */
    private LoginListener loginListener;
    private FragmentManager fragmentManager;
    private boolean isLoginToBeShown = false;
    private View view;
    public static final String OPEN_LOGIN = "open_login";

    public static LoginDialogFragment newInstance(boolean isLoginToBeShown) {

        Bundle args = new Bundle();
        args.putBoolean(OPEN_LOGIN, isLoginToBeShown);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            isLoginToBeShown = data.getBoolean(OPEN_LOGIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_dialog, container, false);
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.DialogTheme) {
            @Override
            public void onBackPressed() {
                // Go back within the child fragments first, cancel the login only when none are left
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    super.onBackPressed();
                    loginListener.onLoginCancelled();
                }

            }
        };
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // onViewCreated and switchToOTPFragment use this field, which is set only here, when the
        // dialog is created.
        fragmentManager = getChildFragmentManager();
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first screen is not added to the back stack, so a back press here cancels the whole
        // login. A restored dialog keeps the child screens it had.
        if (savedInstanceState == null) {
            // The mode flag is forwarded so the first screen opens in login or sign-up mode.
            LoginFragment loginFragment = LoginFragment.newInstance(isLoginToBeShown);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, loginFragment);
            transaction.commit();
        }
    }

    public void switchToOTPFragment(String phone, int intent) {
        OTPValidationFragment otpValidationFragment = OTPValidationFragment.newInstance(phone, intent);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The same slide pair is used for both the forward and the pop transitions, so going back
        // plays the slide again.
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right);
        ft.replace(R.id.container, otpValidationFragment);
        // Adding this to the back stack lets the dialog's back handler return to the login form
        // instead of cancelling.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Any type other than LOGIN counts as a sign-up. The listener is notified before the dialog is
     * dismissed.
     */
    public void onOTPValidationSucess(int type) {
        if (type == LOGIN) {
            loginListener.onLoginSuccess();
        } else {
            loginListener.onSignUpSuccess();
        }
        this.dismiss();
    }

    /**
     * Called from the form's close button, so closing and pressing back on the first screen both
     * notify onLoginCancelled.
     */
    public void onCancelled() {
        loginListener.onLoginCancelled();
        this.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement LoginListener throws ClassCastException here. It
            // is caught and only logged.
            loginListener = (LoginListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface LoginListener {
        void onLoginCancelled();

        void onLoginSuccess();

        void onSignUpSuccess();
    }

}
