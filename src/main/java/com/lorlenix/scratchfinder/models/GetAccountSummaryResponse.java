/*
 * Holds an account summary read from JSON: counts per status, a converted count and two cash
 * amounts.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetAccountSummaryResponse {

    /**
     * Starts as an empty list, so it is non-null until replaced.
     */
    @SerializedName("status_counts")
    @Expose
    public List<StatusCount> statusCounts = new ArrayList<>();
    /**
     * The key "converted" is read into numPickedUp; boxed, so null when absent.
     */
    @SerializedName("converted")
    @Expose
    public Integer numPickedUp;
    /**
     * Amounts stay strings exactly as sent; arithmetic needs parsing first.
     */
    @SerializedName("earned_cash")
    @Expose
    public String earnedCash;
    @SerializedName("alloted_cash")
    @Expose
    public String allotedCash;


        public class StatusCount {

            @SerializedName("count")
            @Expose
            public Integer count;
            @SerializedName("status")
            @Expose
            public Integer status;

        }

}
