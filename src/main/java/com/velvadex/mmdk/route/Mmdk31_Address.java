/*
 * Target for deserializing an address with city, state and country code. Gson maps each JSON key
 * to its private field through @SerializedName, and a key missing from the input leaves its field
 * null.
 */
package com.velvadex.mmdk.route;

import com.google.gson.annotations.SerializedName;

/**
 * The geocoded address of a route's start, as get_location returns it; its parts are sent with a
 * new route.
 */
class Mmdk31_Address {
    @SerializedName("city")
    private String mCity;

    @SerializedName("state")
    private String mState;

    @SerializedName("country_code")
    private String mCountryCode;

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
