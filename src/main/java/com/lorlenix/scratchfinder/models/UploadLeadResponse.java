/*
 * Holds one lead as the server returns it, used both as the reply type and as the item type of
 * GetLeadsResponse. Besides the fields sent, it carries ids, timestamps, a status code and nested
 * car model and media details. Its nested Media uses keys different from models.Media.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadLeadResponse {

    @SerializedName("user")
    @Expose
    public Integer user;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    /**
     * Typed Object so any JSON form fits.
     */
    @SerializedName("detail")
    @Expose
    public Object detail;
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("updated_by")
    @Expose
    public Integer updatedBy;
    /**
     * Refers to the nested Media below, not models.Media, because the member class shadows that
     * name inside this class.
     */
    @SerializedName("media")
    @Expose
    public Media media;
    /**
     * Nested details kept alongside the plain carModel id.
     */
    @SerializedName("car_model_details")
    @Expose
    public CarModelDetails carModelDetails;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("car_model")
    @Expose
    public Integer carModel;
    @SerializedName("id")
    @Expose
    public Integer id;
    /**
     * Timestamps stay strings, unparsed.
     */
    @SerializedName("created_at")
    @Expose
    public String createdAt;

    /**
     * Uses mostly the same keys as SearchCarResponse.Result but boxed types, so missing values are
     * null rather than 0 or false.
     */
    public class CarModelDetails {

        @SerializedName("show_savings")
        @Expose
        public Boolean showSavings;
        @SerializedName("sized_photo")
        @Expose
        public String sizedPhoto;
        @SerializedName("photo")
        @Expose
        public String photo;
        @SerializedName("start_year")
        @Expose
        public Integer startYear;
        @SerializedName("car_type")
        @Expose
        public Integer carType;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("end_year")
        @Expose
        public Integer endYear;
        @SerializedName("brand")
        @Expose
        public Brand brand;
        @SerializedName("active")
        @Expose
        public Boolean active;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        @SerializedName("popular")
        @Expose
        public Boolean popular;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("id")
        @Expose
        public Integer id;

            /**
             * A class of its own, separate from SearchCarResponse's Brand, although both read only
             * name.
             */
            public class Brand {

                @SerializedName("name")
                @Expose
                public String name;

            }

    }

    /**
     * Response-side media: it adds id, url, file and timestamps, and size is an Integer here
     * rather than a String as in models.Media.
     */
    public class Media {

        @SerializedName("filename")
        @Expose
        public Object filename;
        @SerializedName("media_url")
        @Expose
        public String mediaUrl;
        @SerializedName("size")
        @Expose
        public Integer size;
        @SerializedName("file")
        @Expose
        public String file;
        @SerializedName("content_type")
        @Expose
        public String contentType;
        @SerializedName("uploaded_to_s3")
        @Expose
        public Boolean uploadedToS3;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("id")
        @Expose
        public Integer id;

    }

}
