/*
 * Holds one history row as the server's strings. BalanceAdapter reads it only through the five
 * getters; id and user_id have no getter and are reachable only by field access within the
 * package.
 */
package net.brivaria.babydobox;

/**
 * One entry of the wallet (referral points) history.
 */
class BalanceDataModel {
    String id, user_id, operation, value, referral_number, created_at, description;

    /**
     * The values are stored as given, with no null checks. BalanceAdapter blanks empty referral
     * numbers and descriptions itself.
     */
    public BalanceDataModel(String id, String user_id, String operation, String value, String referral_number, String created_at, String description) {
        this.id = id;
        this.user_id = user_id;
        this.operation = operation;
        this.value = value;
        this.referral_number = referral_number;
        this.created_at = created_at;
        this.description = description;
    }

    public String getOperation() {
        return operation;
    }

    public String getValue() {
        return value;
    }

    public String getReferral_number() {
        return referral_number;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }
}
