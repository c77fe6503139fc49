/*
 * Holds one page of car-model search results with count, next and previous values, plus the query
 * text attached after parsing. toString renders the page, each Result and its Brand as text.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchCarResponse {

    @Expose
    @SerializedName("previous")
    public String previous;
    @Expose
    @SerializedName("next")
    public String next;
    /**
     * Primitive int, so a missing count reads as 0 rather than null.
     */
    @Expose
    @SerializedName("count")
    public int count;
    /**
     * Starts as an empty list until it is replaced.
     */
    @Expose
    @SerializedName("results")
    public List<Result> results = new ArrayList<Result>();
    /**
     * The search text this page answers; set by ApiManager, not read from the reply.
     */
    public transient String query;

    @Override
    public String toString() {
        // results.toString prints each item through Result.toString below; next and previous print
        // as null when absent.
        return "SearchCarResponse{" +
                "count=" + count +
                ", next=" + next +
                ", previous=" + previous +
                ", results=" + results.toString() +
                '}';
    }

    public class Result {

        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("brand")
        public Brand brand;
        /**
         * Year, type and active fields are primitives, so missing values read as 0 or false.
         */
        @Expose
        @SerializedName("start_year")
        public int startYear;
        @Expose
        @SerializedName("end_year")
        public int endYear;
        @Expose
        @SerializedName("photo")
        public String photo;
        @Expose
        @SerializedName("car_type")
        public int carType;
        @Expose
        @SerializedName("active")
        public boolean active;

        @Override
        public String toString() {
            // Strings are quoted and numbers are not, e.g. id 7 and name City give Result{id=7,
            // name='City', ...}.
            return "Result{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", brand=" + brand.toString() +
                    ", startYear=" + startYear +
                    ", endYear=" + endYear +
                    ", photo='" + photo + '\'' +
                    ", carType=" + carType +
                    ", active=" + active +
                    '}';
        }

        public class Brand {

            @Expose
            @SerializedName("name")
            public String name;

            @Override
            public String toString() {
                return "Brand{" +
                        "name='" + name + '\'' +
                        '}';
            }
        }

    }
}
