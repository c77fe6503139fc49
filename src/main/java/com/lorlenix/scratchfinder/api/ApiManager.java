/*
 * Forwards app events to the REST API and posts the replies back as events. Each @Subscribe method
 * receives a request object from the Otto bus, builds a Retrofit call through
 * ApiUtils.getRestApi(), enqueues it, and posts the response body or an Error onto the bus
 * returned by ScratchFinderApplication.getBus(). The user token stored in Preferences decides
 * whether sign-up and validation use the authenticated or the anonymous endpoint, and lead and
 * account calls send it as Authorization. Every call sends the fixed "scratchfinder" source
 * header. Results arrive only through the bus, so callers must subscribe to the response types and
 * to Error.
 */
package com.lorlenix.scratchfinder.api;

import com.lorlenix.scratchfinder.application.ScratchFinderApplication;
import com.lorlenix.scratchfinder.models.Error;
import com.lorlenix.scratchfinder.models.GetAccountSummaryRequest;
import com.lorlenix.scratchfinder.models.GetAccountSummaryResponse;
import com.lorlenix.scratchfinder.models.GetLeadsRequest;
import com.lorlenix.scratchfinder.models.GetLeadsResponse;
import com.lorlenix.scratchfinder.models.ManualOTPSignUpRequest;
import com.lorlenix.scratchfinder.models.OTPLoginRequest;
import com.lorlenix.scratchfinder.models.OTPLoginResponse;
import com.lorlenix.scratchfinder.models.OTPSignUpResponse;
import com.lorlenix.scratchfinder.models.OTPValidationRequest;
import com.lorlenix.scratchfinder.models.OTPValidationResponse;
import com.lorlenix.scratchfinder.models.SearchCarRequest;
import com.lorlenix.scratchfinder.models.SearchCarResponse;
import com.lorlenix.scratchfinder.models.UploadLeadRequest;
import com.lorlenix.scratchfinder.models.UploadLeadResponse;
import com.lorlenix.scratchfinder.preferences.Preferences;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields, and each handler builds a fresh Call for every event, so concurrent requests of
 * the same type run independently and their results reach the bus in whatever order the server
 * answers.
 */
public class ApiManager {

    /**
     * Otto invokes this for each OTPLoginRequest posted to a bus this instance is registered on;
     * the phone and the flag from the request become form fields of the login call.
     */
    @Subscribe
    public void oTPLoginRequest(OTPLoginRequest otpLoginRequest) {

        Call<OTPLoginResponse> call = ApiUtils.getRestApi().login("scratchfinder", otpLoginRequest.getPhone(), otpLoginRequest.getIsScratchFinder());
        call.enqueue(new Callback<OTPLoginResponse>() {
            @Override
            public void onResponse(Call<OTPLoginResponse> call, Response<OTPLoginResponse> response) {
                // Only a 200 with a body or a 400 produces an event; any other status, for example
                // 500, posts nothing, and a 200 with an empty body is dropped too.
                if (response.code() == 200) {
                    if (response.body() != null)
                        ScratchFinderApplication.getBus().post(response.body());
                } else if (response.code() == 400) {
                    // A 400 becomes the USER_DOESNOT_EXISTS constant, not the server's text, so
                    // subscribers compare the Error against that constant.
                    ScratchFinderApplication.getBus().post(new Error(Error.USER_DOESNOT_EXISTS));
                }
            }

            @Override
            public void onFailure(Call<OTPLoginResponse> call, Throwable t) {
                // Transport failures and bodies that cannot be converted reach onFailure; the
                // Error is posted first, and the null check guards printStackTrace.
                ScratchFinderApplication.getBus().post(new Error("There is some error"));
                if (t != null)
                    t.printStackTrace();
            }
        });
    }

    @Subscribe
    public void manualOTPSignUpRequest(ManualOTPSignUpRequest manualOTPSignUpRequest) {
        // Whether a token is stored picks the endpoint: with one, the same sign-up form goes to
        // the authenticated variant, and without one it is sent anonymously; the token is read
        // twice, once to test it and once to send it.
        if (Preferences.getUserToken(ScratchFinderApplication
                .getAppContext()) != null) {
            Call<OTPSignUpResponse> call = ApiUtils.getRestApi().manualOTPSignupForExistingUsers(Preferences.getUserToken(ScratchFinderApplication
                    .getAppContext()), "scratchfinder", manualOTPSignUpRequest.phone, manualOTPSignUpRequest.name, manualOTPSignUpRequest.email, manualOTPSignUpRequest.deviceType, manualOTPSignUpRequest.cityId, manualOTPSignUpRequest.isScratchFinder);
            call.enqueue(new Callback<OTPSignUpResponse>() {
                @Override
                public void onResponse(Call<OTPSignUpResponse> call, Response<OTPSignUpResponse> response) {
                    System.out.println("***** response code (manualOTPSignupForExistingUsers) : " + response.code());
                    // Both branches map 400 to USER_ALREADY_EXISTS and post nothing for other
                    // statuses that are not 200.
                    if (response.code() == 200) {
                        if (response.body() != null)
                            ScratchFinderApplication.getBus().post(response.body());
                    } else if (response.code() == 400) {
                        ScratchFinderApplication.getBus().post(new Error(Error.USER_ALREADY_EXISTS));
                    }
                }

                @Override
                public void onFailure(Call<OTPSignUpResponse> call, Throwable t) {
                    // Unlike the login handler, failures here post the generic Error without
                    // printing the stack trace.
                    ScratchFinderApplication.getBus().post(new Error("There is some error"));
                }
            });
        } else {
            Call<OTPSignUpResponse> call = ApiUtils.getRestApi().manualOTPSignup("scratchfinder", manualOTPSignUpRequest.phone, manualOTPSignUpRequest.name, manualOTPSignUpRequest.email, manualOTPSignUpRequest.deviceType, manualOTPSignUpRequest.cityId, manualOTPSignUpRequest.isScratchFinder);
            call.enqueue(new Callback<OTPSignUpResponse>() {
                @Override
                public void onResponse(Call<OTPSignUpResponse> call, Response<OTPSignUpResponse> response) {
                    System.out.println("***** response code (ManualOTPSignUpRequest) : " + response.code());
                    if (response.code() == 200) {
                        if (response.body() != null)
                            ScratchFinderApplication.getBus().post(response.body());
                    } else if (response.code() == 400) {
                        ScratchFinderApplication.getBus().post(new Error(Error.USER_ALREADY_EXISTS));
                    }
                }

                @Override
                public void onFailure(Call<OTPSignUpResponse> call, Throwable t) {
                    ScratchFinderApplication.getBus().post(new Error("There is some error"));
                }
            });
        }
    }


    @Subscribe
    public void oTPVaildation(OTPValidationRequest otpValidationRequest) {
        // The branch depends on the stored token, but the Authorization header in the
        // authenticated call comes from otpValidationRequest.getToken(), so the request object
        // must carry the token itself.
        if (Preferences.getUserToken(ScratchFinderApplication
                .getAppContext()) != null) {
            final Call<OTPValidationResponse> call = ApiUtils.getRestApi().validateOTPforExistingUser(otpValidationRequest.getToken(), "scratchfinder", otpValidationRequest.getPhone(), otpValidationRequest.getAuthCode());
            call.enqueue(new Callback<OTPValidationResponse>() {
                @Override
                public void onResponse(Call<OTPValidationResponse> call, Response<OTPValidationResponse> response) {
                    if (response.code() == 200) {
                        if (response.body() != null)
                            ScratchFinderApplication.getBus().post(response.body());
                    } else if (response.code() == 400) {
                        // A 400 maps to OTP_VALIDATION_FAILED in both branches.
                        ScratchFinderApplication.getBus().post(new Error(Error.OTP_VALIDATION_FAILED));
                    }
                }

                @Override
                public void onFailure(Call<OTPValidationResponse> call, Throwable t) {
                    ScratchFinderApplication.getBus().post(new Error("There is some error"));
                }
            });
        } else {
            // Without a stored token, only the phone and code are sent, with no Authorization
            // header.
            final Call<OTPValidationResponse> call = ApiUtils.getRestApi().validateOTP("scratchfinder", otpValidationRequest.getPhone(), otpValidationRequest.getAuthCode());
            call.enqueue(new Callback<OTPValidationResponse>() {
                @Override
                public void onResponse(Call<OTPValidationResponse> call, Response<OTPValidationResponse> response) {
                    if (response.code() == 200) {
                        if (response.body() != null)
                            ScratchFinderApplication.getBus().post(response.body());
                    } else if (response.code() == 400) {
                        ScratchFinderApplication.getBus().post(new Error(Error.OTP_VALIDATION_FAILED));
                    }
                }

                @Override
                public void onFailure(Call<OTPValidationResponse> call, Throwable t) {
                    ScratchFinderApplication.getBus().post(new Error("There is some error"));
                }
            });
        }
    }


    @Subscribe
    public void searchCarRequest(final SearchCarRequest searchCarRequest) {

        // The car name is sent as the search query parameter. Only 200 posts a result, tagged with
        // that name; other statuses post an Error.
        Call<SearchCarResponse> call = ApiUtils.getRestApi().searchCar("scratchfinder", searchCarRequest.getCarName());
        call.enqueue(new Callback<SearchCarResponse>() {
            @Override
            public void onResponse(Call<SearchCarResponse> call, Response<SearchCarResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // Setting query on the body lets a subscriber drop a result whose query no
                        // longer matches the current search text, for example an answer for "hond"
                        // that arrives after the one for "honda".
                        response.body().query = searchCarRequest.getCarName();
                        ScratchFinderApplication.getBus().post(response.body());
                    }
                } else {
                    ScratchFinderApplication.getBus().post(new Error("There is some error"));
                }
            }

            @Override
            public void onFailure(Call<SearchCarResponse> call, Throwable t) {
                ScratchFinderApplication.getBus().post(new Error("There is some error"));
            }
        });
    }


    @Subscribe
    public void uploadLead(UploadLeadRequest uploadLeadRequest) {
        // The request is serialized with Gson only for this log line; Retrofit's converter encodes
        // the body actually sent.
        System.out.println("***** req : " + new Gson().toJson(uploadLeadRequest));
        // There is no token check here: the stored token is passed as it is, so this call expects
        // a sign-in to have stored one already.
        Call<UploadLeadResponse> call = ApiUtils.getRestApi().uploadLead(Preferences.getUserToken(ScratchFinderApplication.getAppContext()), "scratchfinder", uploadLeadRequest);
        call.enqueue(new Callback<UploadLeadResponse>() {
            @Override
            public void onResponse(Call<UploadLeadResponse> call, Response<UploadLeadResponse> response) {
                System.out.println("***** Upload " + response.code());
                // Success here is 201, not 200; 403 maps to USER_FORBIDDEN, 400 to LEAD_EXISTS,
                // and any other status posts nothing.
                if (response.code() == 201) {
                    if (response.body() != null) {
                        ScratchFinderApplication.getBus().post(response.body());
                        System.out.println("***** uploaded lead : " + new Gson().toJson(response.body()));
                    }
                } else if (response.code() == 403) {
                    ScratchFinderApplication.getBus().post(new Error(Error.USER_FORBIDDEN));
                } else if (response.code() == 400) {
                    ScratchFinderApplication.getBus().post(new Error(Error.LEAD_EXISTS));
                }
            }

            @Override
            public void onFailure(Call<UploadLeadResponse> call, Throwable t) {
                ScratchFinderApplication.getBus().post(new Error("There is some error"));
            }
        });
    }

    /**
     * The GetAccountSummaryRequest carries nothing the call uses; posting it only triggers the
     * fetch.
     */
    @Subscribe
    public void getAccountSummary(GetAccountSummaryRequest getAccountSummaryRequest) {
        // Like getLeads, this sends the stored token and posts a body only on 200; any other
        // status posts nothing, and only a transport failure posts an Error.
        Call<GetAccountSummaryResponse> call = ApiUtils.getRestApi().getAccountSummary(Preferences.getUserToken(ScratchFinderApplication.getAppContext()), "scratchfinder");
        call.enqueue(new Callback<GetAccountSummaryResponse>() {
            @Override
            public void onResponse(Call<GetAccountSummaryResponse> call, Response<GetAccountSummaryResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null)
                        ScratchFinderApplication.getBus().post(response.body());
                }
            }

            @Override
            public void onFailure(Call<GetAccountSummaryResponse> call, Throwable t) {
                ScratchFinderApplication.getBus().post(new Error("There is some error"));
            }
        });
    }


    /**
     * GetLeadsRequest likewise only triggers the call; the leads come from the same sflead/ path
     * that uploadLead posts to.
     */
    @Subscribe
    public void getLeads(GetLeadsRequest getLeadsRequest) {
        Call<GetLeadsResponse> call = ApiUtils.getRestApi().getLeads(Preferences.getUserToken(ScratchFinderApplication.getAppContext()), "scratchfinder");
        call.enqueue(new Callback<GetLeadsResponse>() {
            @Override
            public void onResponse(Call<GetLeadsResponse> call, Response<GetLeadsResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null)
                        ScratchFinderApplication.getBus().post(response.body());
                }
            }

            @Override
            public void onFailure(Call<GetLeadsResponse> call, Throwable t) {
                ScratchFinderApplication.getBus().post(new Error("There is some error"));
            }
        });
    }

}
