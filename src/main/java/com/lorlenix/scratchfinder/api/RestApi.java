/*
 * Declares the server endpoints as a Retrofit interface; each method returns a Call that sends
 * nothing until it is executed or enqueued, and ApiManager enqueues them. Paths are relative to
 * the Retrofit base URL, every method takes a source header, and the authenticated variants add an
 * Authorization header that carries the user token.
 */
package com.lorlenix.scratchfinder.api;

import com.lorlenix.scratchfinder.models.GetAccountSummaryResponse;
import com.lorlenix.scratchfinder.models.GetLeadsResponse;
import com.lorlenix.scratchfinder.models.OTPLoginResponse;
import com.lorlenix.scratchfinder.models.OTPSignUpResponse;
import com.lorlenix.scratchfinder.models.OTPValidationResponse;
import com.lorlenix.scratchfinder.models.SearchCarResponse;
import com.lorlenix.scratchfinder.models.UploadLeadRequest;
import com.lorlenix.scratchfinder.models.UploadLeadResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestApi {

    /**
     * Form-encoded POST: the phone and the boolean flag go in the body as key/value pairs, with
     * the boolean written as true or false.
     */
    @FormUrlEncoded
    @POST("user/send_login_code/")
    Call<OTPLoginResponse>
    login(@Header("source") String source,
          @Field("phone") String phone,
          @Field("is_scratch_finder") boolean isScratchFinder);


    @FormUrlEncoded
    @POST("user/send_signup_code/")
    Call<OTPSignUpResponse>
    manualOTPSignup(
            @Header("source") String source,
            @Field("phone") String phone,
            @Field("name") String name,
            @Field("email") String email,
            @Field("device_type") String deviceType,
            @Field("city_id") String cityId,
            @Field("is_scratch_finder") boolean isScratchFinder
    );

    /**
     * Same path and fields as manualOTPSignup; the only difference is the Authorization header.
     */
    @FormUrlEncoded
    @POST("user/send_signup_code/")
    Call<OTPSignUpResponse>
    manualOTPSignupForExistingUsers(
            @Header("Authorization") String token,
            @Header("source") String source,
            @Field("phone") String phone,
            @Field("name") String name,
            @Field("email") String email,
            @Field("device_type") String deviceType,
            @Field("city_id") String cityId,
            @Field("is_scratch_finder") boolean isScratchFinder
    );


    @FormUrlEncoded
    @POST("user/validate_auth_code/")
    Call<OTPValidationResponse>
    validateOTP(
            @Header("source") String source,
            @Field("phone") String phone,
            @Field("auth_code") String authCode
    );


    /**
     * Uses the validate_auth_code path like validateOTP and adds an Authorization header.
     */
    @FormUrlEncoded
    @POST("user/validate_auth_code/")
    Call<OTPValidationResponse>
    validateOTPforExistingUser(@Header("Authorization") String token,
                               @Header("source") String source,
                               @Field("phone") String phone,
                               @Field("auth_code") String authCode);


    /**
     * GET with the car name added as the search query parameter, which Retrofit URL-encodes.
     */
    @GET("model/")
    Call<SearchCarResponse>
    searchCar(@Header("source") String source,
              @Query("search") String searchCar);


    /**
     * The whole UploadLeadRequest is the body, serialized by the converter Retrofit is configured
     * with, unlike the form-encoded OTP calls.
     */
    @POST("sflead/")
    Call<UploadLeadResponse>
    uploadLead(@Header("Authorization") String token,
               @Header("source") String source,
               @Body UploadLeadRequest uploadLeadRequest);


    @GET("account-summary/")
    Call<GetAccountSummaryResponse>
    getAccountSummary(@Header("Authorization") String token,
                      @Header("source") String source);


    /**
     * A GET on the same sflead/ path that uploadLead posts to reads the leads back.
     */
    @GET("sflead/")
    Call<GetLeadsResponse>
    getLeads(@Header("Authorization") String token,
             @Header("source") String source);

}
