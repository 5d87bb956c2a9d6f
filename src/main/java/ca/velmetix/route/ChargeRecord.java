package ca.velmetix.route;

/**
 * Holds a label, rate and amount. They default to null and 0.0 until set.
 */
class ChargeRecord {
    private double rate, amount;
    private String label;

    double getRate() {
        return rate;
    }

    void setRate(double rate) {
        this.rate = rate;
    }

    void setLabel(String label) {
        this.label = label;
    }

    double getAmount() {
        return amount;
    }

    void setAmount(double amount) {
        this.amount = amount;
    }

    String getLabel() {
        return label;
    }
}
