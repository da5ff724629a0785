package com.alvero.bike.Other;

/**
 * Gson model of coins spent on a booking.
 */
public class UseCoinModel {

    private String description;
    private String usedate;
    private String coin;

    public String getDescription() {
        return description;
    }

    public String getUsedate() {
        return usedate;
    }

    public String getCoin() {
        return coin;
    }
}
