/*
 * Shows a four-page walkthrough in a ViewPager held by a PagerContainer and styled through
 * CoverFlow. A row of four dot images highlights the current page. Page selection events drive the
 * dots, and the adapter highlights the first dot when page 0's fragment is created.
 */
package com.lorlenix.scratchfinder.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.customviews.CoverFlow;
import com.lorlenix.scratchfinder.customviews.PagerContainer;
import com.lorlenix.scratchfinder.fragments.WalkthroughFragment;

public class WalkthroughActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private PagerContainer container;
    private ViewPager pager;
    /**
     * Four dots to match the adapter's four pages; updateDotProgress indexes them by page
     * position.
     */
    private ImageView[] dots = new ImageView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        dots[0] = (ImageView) findViewById(R.id.dot1);
        dots[1] = (ImageView) findViewById(R.id.dot2);
        dots[2] = (ImageView) findViewById(R.id.dot3);
        dots[3] = (ImageView) findViewById(R.id.dot4);

        container = (PagerContainer) findViewById(R.id.viewpager_container);

        pager = container.getViewPager();

        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        // Turning off child clipping lets neighbouring pages draw outside the pager's bounds
        // beside the current one.
        pager.setClipChildren(false);
        // A limit above the four pages keeps every page's fragment attached instead of recreating
        // it while swiping.
        pager.setOffscreenPageLimit(15);

        pager.addOnPageChangeListener(this);

        new CoverFlow.Builder()
                .with(pager)
                .scale(0.2f)
                .pagerMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin))
                .spaceSize(0f)
                .build();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateDotProgress(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void updateDotProgress(int progress) {
        // The selected index gets the solid circle and the rest get the translucent one. A
        // position outside 0–3 leaves all four dim.
        for (int i = 0; i < dots.length; i++) {
            if (i == progress) {
                dots[i].setBackground(ContextCompat.getDrawable(this, R.drawable.white_circle));
            } else {
                dots[i].setBackground(getResources().getDrawable(R.drawable.white_tranparent_circle));
            }
        }
    }

    public void backClicked(View view) {
        onBackPressed();
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            switch (pos) {
                case 0:
                    // Page 0's dot is highlighted here because onPageSelected fires only on a page
                    // change, not for the first page shown.
                    updateDotProgress(pos);
                    return WalkthroughFragment.newInstance("CLICK", "The picture of the dent or scratch", R.mipmap.illus_one);

                case 1:
                    return WalkthroughFragment.newInstance("UPLOAD", "The details of the car and owner", R.mipmap.illus_two);

                case 2:
                    return WalkthroughFragment.newInstance("GET VERIFIED", "Till they schedule a booking", R.mipmap.illus_three);

                case 3:
                    return WalkthroughFragment.newInstance("GET PAYTM CASH", "You get 300 in Paytm wallet", R.mipmap.illus_four);

                default:
                    // getCount returns 4, so pos stays within 0–3 and this default repeats the
                    // first page only as a fallback.
                    return WalkthroughFragment.newInstance("CLICK", "The picture of the dent or scratch", R.mipmap.illus_one);
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

    }

}
