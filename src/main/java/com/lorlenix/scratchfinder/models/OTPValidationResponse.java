/*
 * Holds the reply to a code check: a status text, a token and the user's profile. The OTP screen
 * treats only status "OTP is Valid" as success, then saves the user's id, name, email and phone
 * and the token with a JWT prefix; companyName, designation, groups and city are not read there.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OTPValidationResponse {

    @SerializedName("status")
    @Expose
    public String status;
    /**
     * Raw token as sent; the prefix is added only when it is saved.
     */
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("user")
    @Expose
    public User user;

    public class User {

        /**
         * Boxed, so null when missing from the JSON.
         */
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("phone")
        @Expose
        public String phone;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("email")
        @Expose
        public String email;
        @SerializedName("company_name")
        @Expose
        public String companyName;
        @SerializedName("designation")
        @Expose
        public String designation;
        /**
         * Starts as an empty list until it is replaced.
         */
        @SerializedName("groups")
        @Expose
        public List<Group> groups = new ArrayList<Group>();
        @SerializedName("city")
        @Expose
        public City city;


            public class City {

                @SerializedName("id")
                @Expose
                public Integer id;
                @SerializedName("name")
                @Expose
                public String name;

            }

            public class Group {

                @SerializedName("name")
                @Expose
                public String name;

            }

    }
}
