/*
 * Gson fills the one field from the JSON key status of the reply.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OTPSignUpResponse {

    @SerializedName("status")
    @Expose
    public String status;

}
