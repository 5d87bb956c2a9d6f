package ca.velmetix.route;

/**
 * Holds one trip's figures. Setters are package-private, so only ca.velmetix.route fills it in.
 * Amounts default to 0.0 and the label to null.
 */
public class TollBreakdown {
    private double adjustment, tollAmount, taxAmount, totalAmount, peakAmount, offPeakAmount;
    private String label;

    TollBreakdown() {
    }

    public double getPeakAmount() {
        return peakAmount;
    }

    void setPeakAmount(double peakAmount) {
        this.peakAmount = peakAmount;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    void setOffPeakAmount(double offPeakAmount) {
        this.offPeakAmount = offPeakAmount;
    }

    public double getOffPeakAmount() {
        return offPeakAmount;
    }

    void setTollAmount(double tollAmount) {
        this.tollAmount = tollAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    void setAdjustment(double adjustment) {
        this.adjustment = adjustment;
    }

    public double getAdjustment() {
        return adjustment;
    }

    void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
