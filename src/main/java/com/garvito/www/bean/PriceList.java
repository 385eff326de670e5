/*
 * Holds one price row of a route, which Gson parses from upper-case JSON keys and ActiveAndroid
 * stores in the PriceList table. measureMethod must be exactly WEIGHT or VOLUME for
 * OfferJson.getMinPriceLine to count the row, and price is the value it compares. Parcelling
 * copies every column except routePriceId, so a row rebuilt from a Parcel has routePriceId 0.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name="PriceList")
public class PriceList extends Model implements Parcelable {

    @Column
    @SerializedName("ROUTE_PRICE_ID")
    private int routePriceId;
    @Column
    @SerializedName("MEASURE_METHOD")
    private String measureMethod;
    @Column
    @SerializedName("RANGE_A")
    private double rangeA;
    @Column
    @SerializedName("RANGE_B")
    private double rangeB;
    @Column
    @SerializedName("PRICE")
    private double price;
    @Column
    @SerializedName("ROUTE_CODE")
    private String routeCode;
    @Column
    @SerializedName("OFFICE_CODE")
    private String officeCode;
    @Column
    @SerializedName("REC")
    private int rec;
    /**
     * ActiveAndroid requires this public no-argument constructor, and Gson uses it when parsing.
     */
    public PriceList(){

    }
    public int getroutePriceId() {
        return routePriceId;
    }

    public void setroutePriceId(int routePriceId) {
        this.routePriceId = routePriceId;
    }

    public String getmeasureMethod() {
        return measureMethod;
    }

    public void setmeasureMethod(String measureMethod) {
        this.measureMethod = measureMethod;
    }

    /**
     * The weight-named accessors read and write rangeA and rangeB whatever the measure method is,
     * so VOLUME rows use them too.
     */
    public double getweightRangeA() {
        return rangeA;
    }

    public void setweightRangeA(double weightRangeA) {
        this.rangeA = weightRangeA;
    }

    public double getweightRangeB() {
        return rangeB;
    }

    public void setweightRangeB(double weightRangeB) {
        this.rangeB = weightRangeB;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode=routeCode;
    }

    public String getOfficeCode() {
        return officeCode;
    }
    public  void setOfficeCode(String officeCode){
        this.officeCode=officeCode;
    }

    public int getRec() {
        return rec;
    }

    public void setRec(int rec) {
        this.rec = rec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field; routePriceId is the only
     * column left out.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(measureMethod);
        out.writeDouble(rangeA);
        out.writeDouble(rangeB);
        out.writeDouble(price);
        out.writeString(routeCode);
        out.writeString(officeCode);
        out.writeInt(rec);
    }

    /**
     * Reads the values in writeToParcel order; routePriceId keeps its default of 0.
     */
    private PriceList(Parcel in){
        measureMethod=in.readString();
        rangeA=in.readDouble();
        rangeB=in.readDouble();
        price=in.readDouble();
        routeCode=in.readString();
        officeCode=in.readString();
        rec=in.readInt();
    }

    /**
     * Android's Parcelable contract finds this static field by name to rebuild rows from a Parcel.
     */
    public static final Creator<PriceList> CREATOR=new Creator<PriceList>() {
        @Override
        public PriceList createFromParcel(Parcel in) {
            return new PriceList(in);
        }

        @Override
        public PriceList[] newArray(int size) {
            return new PriceList[size];
        }
    };

}
