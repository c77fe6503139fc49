/*
 * Carries one failure reason as a message string, delivered as a bus event; the constants are the
 * values subscribers compare against, as the OTP screen does.
 */
package com.lorlenix.scratchfinder.models;

public class Error {

    public static final String USER_ALREADY_EXISTS = "user_already_exists";
    public static final String OTP_VALIDATION_FAILED = "otp_validation_falied";
    public static final String USER_DOESNOT_EXISTS = "user_doesnot_exists";
    public static final String LEAD_EXISTS = "lead_exists";
    public static final String USER_FORBIDDEN = "user_forbidden";

    public String message;

    public Error(String message) {
        this.message = message;
    }
}
