/*
 * Holds one catalogue package as unparsed strings (prices, flags and colour included), together
 * with its meal and duration lists. Getters exist only for the id, both titles, both details and
 * the photo; the other fields are read directly within the package.
 */
package net.brivaria.babydobox;

import java.util.ArrayList;

/**
 * A diet package of the catalogue with its meals and its durations (each with its price). The
 * lists are kept by reference.
 */
class FoodPackage {
    String id, titleAr, titleEn, detailsAr, detailsEn, price, price_after_discount, active;
    String is_giftable, show_mobile, photo, background_color;
    ArrayList<FoodPackageMeal> meals;
    ArrayList<FoodPackageDuration> package_durations;

    /**
     * The arguments follow the field order. A swapped pair of same-typed strings, such as titleAr
     * and titleEn, would still compile and silently mix the languages.
     */
    public FoodPackage(String id, String titleAr, String titleEn, String detailsAr, String detailsEn, String price, String price_after_discount, String active, String is_giftable, String show_mobile, String photo, String background_color, ArrayList<FoodPackageMeal> meals, ArrayList<FoodPackageDuration> package_durations) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.price = price;
        this.price_after_discount = price_after_discount;
        this.active = active;
        this.is_giftable = is_giftable;
        this.show_mobile = show_mobile;
        this.photo = photo;
        this.background_color = background_color;
        this.meals = meals;
        this.package_durations = package_durations;
    }

    public String getId() {
        return id;
    }

    /**
     * Both language versions are kept; the caller picks one, as AdActivity does with
     * AppHelper.isAr for its photos.
     */
    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getDetailsAr() {
        return detailsAr;
    }

    public String getDetailsEn() {
        return detailsEn;
    }

    /**
     * Returned as given, so it may be empty or the text "null". Check it with
     * AppHelper.isEmptyString before loading, as AdActivity does.
     */
    public String getPhoto() {
        return photo;
    }
}
