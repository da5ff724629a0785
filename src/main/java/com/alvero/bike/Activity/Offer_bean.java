/*
 * Carries one offer as plain strings, each filled through its own setter after the reply is
 * parsed; the home pager reads only the heading and the picture URL back out.
 */
package com.alvero.bike.Activity;

/**
 * One offer of the show_offers reply; the field names are its JSON keys.
 */
public class Offer_bean {

    private String id;
    private String dat;
    private String description;
    /**
     * URL of the offer's picture, passed as it is to ImageLoader by the home pager.
     */
    private String bikeimgs;
    private String heading;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBikeimgs() {
        return bikeimgs;
    }

    public void setBikeimgs(String bikeimgs) {
        this.bikeimgs = bikeimgs;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }
}
