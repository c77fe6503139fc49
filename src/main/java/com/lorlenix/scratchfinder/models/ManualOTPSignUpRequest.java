/*
 * Collects the details for a phone sign-up together with device, app and campaign fields;
 * isScratchFinder is set to true by both constructors.
 */
package com.lorlenix.scratchfinder.models;

public class ManualOTPSignUpRequest {

    public String phone;
    public String name;
    public String email;
    public String deviceType;
    public String cityId;
    public String deviceInfo;
    public String deviceOsVersion;
    public String registrationId;
    public String appVersion;
    public boolean isScratchFinder;
    public String utmSource;
    public String utmMedium;
    public String utmCampaign;

    /**
     * Parameter order differs from field order: appVersion comes before deviceInfo,
     * deviceOsVersion and registrationId, and since all are strings a wrong order still compiles.
     */
    public ManualOTPSignUpRequest(String phone, String name, String email, String deviceType, String cityId, String appVersion, String deviceInfo, String deviceOsVersion, String registrationId, String utmSource, String utmMedium, String utmCampaign) {
        this.phone = phone;
        this.name = name;
        this.email = email;
        this.deviceType = deviceType;
        this.cityId = cityId;
        this.appVersion = appVersion;
        this.deviceInfo = deviceInfo;
        this.deviceOsVersion = deviceOsVersion;
        this.registrationId = registrationId;
        this.utmSource = utmSource;
        this.utmMedium = utmMedium;
        this.utmCampaign = utmCampaign;
        this.isScratchFinder = true;
    }

    /**
     * Short form for the basic fields only; the device, app, registration and utm fields stay
     * null, while isScratchFinder is still true.
     */
    public ManualOTPSignUpRequest(String phone, String name, String email, String deviceType, String cityId) {
        this.phone = phone;
        this.name = name;
        this.email = email;
        this.deviceType = deviceType;
        this.cityId = cityId;
        this.isScratchFinder = true;
    }

}
