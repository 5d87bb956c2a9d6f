package ca.velmetix.otherfees;

/**
 * One fee of the rate data's "common" block: its label, an optional description and the amount.
 */
class OtherFee {
    private String label, description;
    private double amount;

    OtherFee(String label, String description, double amount) {
        this.label = label;
        this.description = description;
        this.amount = amount;
    }

    String getLabel() {
        return label;
    }

    String getDescription() {
        return description;
    }

    double getAmount() {
        return amount;
    }
}
