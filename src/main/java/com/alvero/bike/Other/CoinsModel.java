package com.alvero.bike.Other;

/**
 * Gson model of a coin credit ("from", "refname", "date", "share_coin"); the public fields are
 * the referral credit of the earn_coin reply.
 */
public class CoinsModel {

    public String download_coin;
    public String dat;
    public String refnamea;

    private String from;
    private String refname;
    private String date;
    private String share_coin;

    public String getFrom() {
        return from;
    }

    public String getRefname() {
        return refname;
    }

    public String getDate() {
        return date;
    }

    public String getShare_coin() {
        return share_coin;
    }
}
