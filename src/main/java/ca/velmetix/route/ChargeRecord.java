package ca.velmetix.route;

/**
 * Holds a label, charge and distance. They default to null and 0.0 until set.
 */
class ChargeRecord {
    private double charge, distance;
    private String label;

    double getCharge() {
        return charge;
    }

    void setCharge(double charge) {
        this.charge = charge;
    }

    void setLabel(String label) {
        this.label = label;
    }

    double getDistance() {
        return distance;
    }

    void setDistance(double distance) {
        this.distance = distance;
    }

    String getLabel() {
        return label;
    }
}
