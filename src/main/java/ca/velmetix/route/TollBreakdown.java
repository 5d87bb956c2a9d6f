/*
 * Value object returned by TollRoute.calculateTrip; SavedRoutesAdapter formats its total as a
 * saved route's cost.
 */
package ca.velmetix.route;

/**
 * Holds one trip's figures. Setters are package-private, so only ca.velmetix.route fills it in.
 * Amounts default to 0.0 and the label to null.
 */
public class TollBreakdown {
    /**
     * Each amount is a plain double stored as given, with no rounding; formatting is left to
     * callers.
     */
    private double total, distance, tripTollCharge, cameraCharge, costPerKm, tollCharges;
    private String label;

    /**
     * Package-private, so code outside ca.velmetix.route can read a breakdown but not create one.
     */
    TollBreakdown() {
    }

    /**
     * The getters are public so other packages can display a finished breakdown.
     */
    public double getCostPerKm() {
        return costPerKm;
    }

    void setCostPerKm(double costPerKm) {
        this.costPerKm = costPerKm;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    void setTollCharges(double tollCharges) {
        this.tollCharges = tollCharges;
    }

    public double getTollCharges() {
        return tollCharges;
    }

    void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    void setTotal(double total) {
        this.total = total;
    }

    public double getTotal() {
        return total;
    }

    void setTripTollCharge(double tripTollCharge) {
        this.tripTollCharge = tripTollCharge;
    }

    public double getTripTollCharge() {
        return tripTollCharge;
    }

    void setCameraCharge(double cameraCharge) {
        this.cameraCharge = cameraCharge;
    }

    public double getCameraCharge() {
        return cameraCharge;
    }
}
