/*
 * Requests a login code for a phone number; cannot be changed after construction, and
 * isScratchFinder is always true.
 */
package com.lorlenix.scratchfinder.models;

public class OTPLoginRequest {

    private String phone;
    private boolean isScratchFinder;

    public OTPLoginRequest(String phone) {
        this.phone = phone;
        isScratchFinder = true;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getIsScratchFinder() {
        return isScratchFinder;
    }
}
