/*
 * Holds one rateable item as strings, plus its index in the list. Every field has a getter, and
 * only rating has a setter, so rating is the one value the accessors let callers change after
 * construction.
 */
package net.brivaria.babydobox;

/**
 * A food item the user can rate, with its nutrition values and current rating (a number as text).
 * position is the item's index in the list, so a new rating can be written back to its row.
 */
class RatingDataModel {
    /**
     * Nutrition values and photo parts are kept as the strings passed in. Nothing is parsed, so
     * any arithmetic on them happens in the caller.
     */
    String id, titleAr, titleEn, protien, fat, carb, calories, prefix_photo_item, photo;
    String detailsAr, detailsEn, category_id, active, rating;
    /**
     * Set once in the constructor and never changed, so it stays the index the item had when it
     * was built. If the list is reordered afterwards, writes go to the right row only after the
     * objects are rebuilt.
     */
    int position;

    public RatingDataModel(String id, String titleAr, String titleEn, String protien, String fat, String carb, String calories, String prefix_photo_item, String photo, String detailsAr, String detailsEn, String category_id, String active, String rating, int position) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.protien = protien;
        this.fat = fat;
        this.carb = carb;
        this.calories = calories;
        this.prefix_photo_item = prefix_photo_item;
        this.photo = photo;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.category_id = category_id;
        this.active = active;
        this.rating = rating;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getProtien() {
        return protien;
    }

    public String getFat() {
        return fat;
    }

    public String getCarb() {
        return carb;
    }

    public String getCalories() {
        return calories;
    }

    public String getPrefix_photo_item() {
        return prefix_photo_item;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDetailsAr() {
        return detailsAr;
    }

    public String getDetailsEn() {
        return detailsEn;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getActive() {
        return active;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Replaces the rating text without checking its format; the caller decides what string a
     * rating is.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }
}
