/*
 * Pairs a package id with a meal id, both kept as strings, with plain getters and setters and no
 * checks on either value.
 */
package net.brivaria.babydobox;

class MealPivot {
    String package_id;
    String meal_id;

    public MealPivot(String package_id, String meal_id) {
        this.package_id = package_id;
        this.meal_id = meal_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(String meal_id) {
        this.meal_id = meal_id;
    }
}
