/*
 * Bottom-anchored dialog that shows one lead's car name, owner name, phone number, status and
 * photo. Values enter through newInstance as fragment arguments and are read back in onCreate.
 * They are then bound to the inflated layout in onViewCreated. Keeping them in arguments lets the
 * framework restore them when it recreates the fragment.
 */
package com.lorlenix.scratchfinder.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.scratchfinder.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LeadsAddedFragment extends DialogFragment {

    /**
     * Argument keys are shared by newInstance and onCreate, so a key must match in both places.
     */
    public static final String CAR_NAME = "car_name";
    public static final String CAR_OWNER_NAME = "car_owner_name";
    public static final String PHONE = "phone";
    public static final String IMAGE_URL = "image_url";
    public static final String STATUS = "status";
    private String carName;
    private String carOwnerName;
    private String phone;
    private String imageUrl;
    /**
     * Stays 0 when there are no arguments, and Bundle.getInt also returns 0 for a missing key.
     * Either way the status label ends up hidden.
     */
    private int status = 0;


    public static LeadsAddedFragment newInstance(String carName, String carOwnersName, String phone, String imageUrl,int status) {
        LeadsAddedFragment fragment = new LeadsAddedFragment();
        Bundle args = new Bundle();
        args.putString(CAR_NAME, carName);
        args.putString(CAR_OWNER_NAME, carOwnersName);
        args.putString(PHONE, phone);
        args.putString(IMAGE_URL, imageUrl);
        args.putInt(STATUS,status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window animation is set on the dialog's window attributes here, before the dialog is
        // shown, so it applies to the enter and exit transitions.
        Dialog dialog = new Dialog(getContext(), R.style.DialogThemePanel);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the dialog window is set up. It stretches the window to
        // full width and content height and pins it to the bottom of the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leads_added, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            carName = data.getString(CAR_NAME);
            carOwnerName = data.getString(CAR_OWNER_NAME);
            phone = data.getString(PHONE);
            imageUrl = data.getString(IMAGE_URL);
            status = data.getInt(STATUS);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.car_name)).setText(carName);
        ((TextView) view.findViewById(R.id.car_owner_name)).setText(carOwnerName);
        ((TextView) view.findViewById(R.id.phone_number)).setText(phone);
        TextView statusText = ((TextView) view.findViewById(R.id.status));
        // Only codes 1, 2 and 4 get a label and a color. Any other code, including 0 and 3,
        // removes the label from the layout with GONE.
        switch (status){
            case 2: // approved
                statusText.setText("Approved");
                statusText.setTextColor(Color.parseColor("#689f38"));
                break;
            case 1: // submitted
                statusText.setText("Submitted");
                statusText.setTextColor(Color.parseColor("#4e4e4e"));
                break;
            case 4: // rejected
                statusText.setText("Rejected");
                statusText.setTextColor(Color.parseColor("#ff8a80"));
                break;
            default:
                statusText.setVisibility(View.GONE);
                break;
        }
        // DiskCacheStrategy.ALL keeps the fetched image on disk, so reopening the same lead can
        // load it without downloading it again.
        Glide.with(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) view.findViewById(R.id.image));

    }
}
