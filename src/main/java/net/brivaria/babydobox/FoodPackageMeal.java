package net.brivaria.babydobox;

/**
 * A meal slot included in a package (e.g. breakfast), as listed under the package.
 */
class FoodPackageMeal {
    String id, titleAr, titleEn, ordering, active, package_id, meal_id;

    public FoodPackageMeal(String id, String titleAr, String titleEn, String ordering, String active, String package_id, String meal_id) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.ordering = ordering;
        this.active = active;
        this.package_id = package_id;
        this.meal_id = meal_id;
    }
}
