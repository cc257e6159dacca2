/*
 * Carries a calorie and a distance value as doubles between Android components through a Parcel.
 * writeToParcel writes calorie and then distance. The Parcel constructor, which CREATOR uses to
 * rebuild the object, reads them back in that same order.
 */
package com.valbelia.fundo.btnotification.newui3.step;

import android.os.Parcel;
import android.os.Parcelable;

public class StepInfoData implements Parcelable {

    private double calorie;
    private double distance;

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public StepInfoData(){

    }

    public StepInfoData(double calorie, double distance) {
        this.calorie = calorie;
        this.distance = distance;
    }

    public static final Creator<StepInfoData> CREATOR = new Creator<StepInfoData>() {
        @Override
        public StepInfoData createFromParcel(Parcel in) {
            return new StepInfoData(in);
        }

        @Override
        public StepInfoData[] newArray(int size) {
            return new StepInfoData[size];
        }
    };

    /**
     * The read order must mirror writeToParcel exactly. Swapping the two reads would silently
     * exchange calorie and distance.
     */
    protected StepInfoData(Parcel in) {
        calorie = in.readDouble();
        distance = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(calorie);
        dest.writeDouble(distance);
    }
}
