/*
 * Holds the body for creating a lead: a name, a phone, a car model id and the image Media; the
 * public fields and the getters and setters reach the same values.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadLeadRequest {

    /**
     * No argument is checked; carModel is boxed, so it may be null too.
     */
    public UploadLeadRequest(String name, String phone, Integer carModel, Media media) {
        this.name = name;
        this.phone = phone;
        this.carModel = carModel;
        this.media = media;
    }

    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("phone")
    public String phone;
    /**
     * Takes the model's numeric id; the response echoes a value under the same key.
     */
    @Expose
    @SerializedName("car_model")
    public Integer carModel;
    /**
     * Serialized as a nested object using Media's own keys.
     */
    @Expose
    @SerializedName("media")
    public Media media;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getCarModel() {
        return carModel;
    }

    public void setCarModel(Integer carModel) {
        this.carModel = carModel;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

}
