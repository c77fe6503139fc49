/*
 * Holds one page of leads: a total count, next and previous values typed as Object so any JSON
 * form fits, and the page items as UploadLeadResponse.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetLeadsResponse {

    @SerializedName("count")
    @Expose
    public Integer count;
    @SerializedName("next")
    @Expose
    public Object next;
    @SerializedName("previous")
    @Expose
    public Object previous;
    @SerializedName("results")
    @Expose
    public List<UploadLeadResponse> results = new ArrayList<UploadLeadResponse>();

}
