/*
 * Carries one car name, fixed at construction and read through getCarName.
 */
package com.lorlenix.scratchfinder.models;

public class SearchCarRequest {

    private String carName;

    public SearchCarRequest(String carName) {
        this.carName = carName;
    }

    public String getCarName() {
        return carName;
    }
}
