/*
 * Bundles an entered code with a token, a user id and a phone; the fields are private with getters
 * only, so an instance cannot be changed once built.
 */
package com.lorlenix.scratchfinder.models;

public class OTPValidationRequest {

    private String authCode;
    private String token;
    private String userId;
    private String phone;

    /**
     * Order is code, token, user id, phone; all are strings, so a swapped pair still compiles.
     */
    public OTPValidationRequest(String authCode, String token, String userId, String phone) {
        this.authCode = authCode;
        this.token = token;
        this.userId = userId;
        this.phone = phone;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }
}
