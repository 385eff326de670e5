/*
 * Holds one route offer that Gson parses from upper-case JSON keys and that ActiveAndroid stores
 * in the offerCircuit table. The annotated scalar fields are both table columns and parcel
 * contents. The PRICE_LIST entries are filled only from JSON and feed getMinPriceLine, which
 * reduces them to the lowest weight price and the lowest volume price. Passing an offer through a
 * Parcel keeps the nine column fields but leaves priceLists empty and Rec at 0, so any code that
 * needs prices after that must get them again.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Table(name="offerCircuit")
public class OfferJson extends Model implements Parcelable {
    @Column
    @SerializedName("ROUTE_ID")
    private int routeId;

    @Column
    @SerializedName("ROUTE_CODE")
    private String routeCode;
    @Column
    @SerializedName("ROUTE_NAME")
    private String routeName;
    @Column
    @SerializedName("ROUTE_OUTSET")
    private String routeSet;
    @Column
    @SerializedName("ROUTE_DESTINATION")
    private String routeDestination;

    @Column
    @SerializedName("DEPARTURE_TIME")
    private String departureTime;

    @Column
    @SerializedName("FULL_PRICE")
    private double fullPrice;

    @Column
    @SerializedName("FULL_PRICE_VOLUME")
    private double fullPriceVolume;

    @Column
    @SerializedName("OFFICE_CODE")
    private String officeCode;

    /**
     * This is not a column, so it lives only in memory. The initializer gives every instance,
     * including one rebuilt from a Parcel, an empty list instead of null, though setPriceList can
     * still store null, which getMinPriceLine accepts.
     */
    @SerializedName("PRICE_LIST")
    private ArrayList<PriceList> priceLists = new ArrayList<>();
    /**
     * It has no annotations, so Gson fills it only from a key spelled exactly Rec, and it is
     * neither stored as a column nor parcelled.
     */
    private int Rec;

    /**
     * ActiveAndroid needs this public no-argument constructor to load rows, and Gson uses it when
     * parsing.
     */
    public OfferJson(){
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field on
     * one side only shifts every later value.
     */
    private OfferJson(Parcel in){
        routeId=in.readInt();
        routeCode=in.readString();
        routeName=in.readString();
        routeSet=in.readString();
        routeDestination=in.readString();
        departureTime=in.readString();
        fullPrice=in.readDouble();
        fullPriceVolume=in.readDouble();
        officeCode=in.readString();
    }
    public int getrouteId() {
        return routeId;
    }

    public double getFullPriceVolume() {
        return fullPriceVolume;
    }

    public void setFullPriceVolume(double fullPriceVolume) {
        this.fullPriceVolume = fullPriceVolume;
    }

    public double getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(double fullPrice) {
        this.fullPrice = fullPrice;
    }

    public void setrouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getrouteCode() {
        return routeCode;
    }

    public void setrouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public String getrouteName() {
        return routeName;
    }

    public void setrouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getrouteSet() {
        return routeSet;
    }

    public void setrouteSet(String routeSet) {
        this.routeSet = routeSet;
    }

    public String getrouteDestination() {
        return routeDestination;
    }

    public void setrouteDestination(String routeDestination) {
        this.routeDestination = routeDestination;
    }

    public String getdepartureTime() {
        return departureTime;
    }

    public void setdepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getofficeCode() {
        return officeCode;
    }

    public void setofficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    public ArrayList<PriceList> getPriceLists() {
        return priceLists;
    }

    public void setPriceList(ArrayList<PriceList> PRICELIST) {
        this.priceLists = PRICELIST;
    }

    public int getRec() {
        return Rec;
    }

    public void setRec(int Rec) {
        this.Rec = Rec;
    }

    /**
     * Returns {lowest WEIGHT price, lowest VOLUME price}, with 0 in a slot that has no entry of
     * that method, and ignores any other measure method. For example, WEIGHT 12.5, WEIGHT 9.0 and
     * VOLUME 30 give {9.0, 30.0}.
     */
    public double[] getMinPriceLine(){
        double[] p={0,0};
        // A null or empty list returns {0, 0} without scanning.
        if(priceLists==null||priceLists.size()==0){
            return p;
        }
        ArrayList<PriceList> WeightPriceList=new ArrayList<>();
        ArrayList<PriceList> VolumePriceList=new ArrayList<>();
        // Matching is case-sensitive, and an entry goes into at most one bucket.
        for(int i=0;i<priceLists.size();i++){
            PriceList priceList=priceLists.get(i);
            if(priceList.getmeasureMethod().equals("WEIGHT")){
                WeightPriceList.add(priceList);
            }
            if(priceList.getmeasureMethod().equals("VOLUME")){
                VolumePriceList.add(priceList);
            }
        }
        if(WeightPriceList.size()==0){
            p[0]=0;
        }
        else {
            // The minimum is seeded with the first real price and not with 0, so the placeholder
            // can never win against actual prices.
            p[0]=WeightPriceList.get(0).getPrice();
            for(int i=1;i<WeightPriceList.size();i++){
                PriceList priceList=WeightPriceList.get(i);
                double price=priceList.getPrice();
                if(p[0]>price){
                    p[0]=price;
                }
            }
        }
        if(VolumePriceList.size()==0){
            p[1]=0;
        }
        else {
            p[1]=VolumePriceList.get(0).getPrice();
            for(int i=1;i<VolumePriceList.size();i++){
                PriceList priceList=VolumePriceList.get(i);
                double price=priceList.getPrice();
                if(p[1]>price){
                    p[1]=price;
                }
            }
        }
        return p;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine column fields in constructor order; priceLists and Rec are not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(routeId);
        out.writeString(routeCode);
        out.writeString(routeName);
        out.writeString(routeSet);
        out.writeString(routeDestination);
        out.writeString(departureTime);
        out.writeDouble(fullPrice);
        out.writeDouble(fullPriceVolume);
        out.writeString(officeCode);
    }

    /**
     * Android's Parcelable contract finds this static field by name to rebuild offers from a
     * Parcel.
     */
    public static final Creator<OfferJson> CREATOR=new Creator<OfferJson>(){

        @Override
        public OfferJson createFromParcel(Parcel in) {
            return new OfferJson(in);
        }

        @Override
        public OfferJson[] newArray(int size) {
            return new OfferJson[size];
        }
    };
}
