/*
 * Plain holder for one bike's name, model and number; BikesAdbater reads these package-private
 * fields directly rather than through the getters.
 */
package com.alvero.bike.Adapter;

public class Bikes {
    String bike;
    String bike_model;
    String bike_no;

    public String getBike() {
        return bike;
    }
    public void setBike(String bike) {
        this.bike = bike;
    }

    public String getBike_model() {
        return bike_model;
    }
    public void setBike_model(String bike_model) {
        this.bike_model = bike_model;
    }

    public String getBike_no() {
        return bike_no;
    }
    public void setBike_no(String bike_no) {
        this.bike_no = bike_no;
    }

}
