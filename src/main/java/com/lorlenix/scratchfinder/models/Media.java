/*
 * Describes an uploaded image attached to an UploadLeadRequest.
 */
package com.lorlenix.scratchfinder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Media {

    /**
     * Only name and size come from the caller; every Media built here reports content type
     * image/jpeg and uploadedToS3 as true.
     */
    public Media(String imageName, String size) {
        this.imageName = imageName;
        this.size = size;
        this.contentType = "image/jpeg";
        this.uploadedToS3 = true;
    }

    @SerializedName("image_name")
    @Expose
    public String imageName;
    @SerializedName("content_type")
    @Expose
    public String contentType;
    /**
     * A string here, while the response-side Media reads size as an Integer.
     */
    @SerializedName("size")
    @Expose
    public String size;
    @SerializedName("uploaded_to_s3")
    @Expose
    public Boolean uploadedToS3;

}
