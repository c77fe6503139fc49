/*
 * Builds one walkthrough page from its arguments bundle. newInstance stores the title, text and
 * image resource under the three keys, and onCreateView reads them back into the layout.
 */
package com.lorlenix.scratchfinder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.scratchfinder.R;

/**
 * One walkthrough page: a title, a line of text and a picture.
 */
public class WalkthroughFragment extends Fragment {

    /**
     * Keys shared by newInstance and onCreateView; both sides must use the same ones.
     */
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String IMAGE = "image";

    /**
     * Keeping the values in the arguments rather than in fields preserves them when the system
     * recreates the fragment.
     */
    public static WalkthroughFragment newInstance(String title, String text, int imageRes) {
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(TEXT, text);
        args.putInt(IMAGE, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        // Null unless the fragment came from newInstance, and the next line would then fail.
        Bundle data = getArguments();
        ((TextView) view.findViewById(R.id.walkthrough_title)).setText(data.getString(TITLE));
        ((TextView) view.findViewById(R.id.walkthrough_text)).setText(data.getString(TEXT));
        ((ImageView) view.findViewById(R.id.walkthrough_image)).setImageResource(data.getInt(IMAGE));
        return view;
    }
}
