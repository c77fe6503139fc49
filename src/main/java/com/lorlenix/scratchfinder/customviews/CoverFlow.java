package com.lorlenix.scratchfinder.customviews;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Sets a page margin on a ViewPager and a transformer that shrinks each page by up to scale as it
 * moves away from the centre, and shifts it by spaceSize per page.
 */
public class CoverFlow implements ViewPager.PageTransformer {

    private final float scale;
    private final float spaceSize;

    private CoverFlow(Builder builder) {
        scale = builder.scale;
        spaceSize = builder.spaceSize;
        builder.pager.setPageMargin((int) builder.pagerMargin);
        builder.pager.setPageTransformer(false, this);
    }

    @Override
    public void transformPage(View page, float position) {
        float pageScale = 1 - scale * Math.min(1f, Math.abs(position));
        page.setScaleX(pageScale);
        page.setScaleY(pageScale);
        page.setTranslationX(-position * spaceSize);
    }

    public static class Builder {

        private ViewPager pager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager pager) {
            this.pager = pager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
