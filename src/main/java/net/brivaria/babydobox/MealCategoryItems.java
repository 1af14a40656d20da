/*
 * Holds one menu item: Arabic and English title and details, nutrient values and rating kept as
 * strings, a photo name, its addons, the ids of its meal and category, and flag strings. The
 * selection adapters read these objects row by row. They pick the title by language, append the
 * photo name to a fixed media URL and show "--" for an empty nutrient. They show a badge only
 * where its flag equals "1". Selection state lives in is_selected, which MealsSelectionAdapter
 * sets on a tap.
 */
package net.brivaria.babydobox;

import java.util.ArrayList;

class MealCategoryItems {
    String id;
    String titleAr;
    String titleEn;
    String active;
    /**
     * Nutrient values stay strings. The adapters print them unchanged and show "--" when
     * AppHelper.isEmptyString reports them empty, so nothing here parses numbers.
     */
    String protien;
    String fat;
    String carb;
    String calories;
    String photo;
    String detailsAr;
    String detailsEn;
    String category_id;
    String rating;
    ArrayList<MealItemAddons> addons;
    String meal_id;
    int item_count;
    /**
     * A string selection marker kept beside the boolean is_selected; MealsSelectionAdapter reads
     * the boolean, not this string.
     */
    String selected;
    /**
     * Badge flags: MealsSelectionAdapter shows a badge only when the value equals "1" and calls
     * equals on the field itself, so the value has to be non-null by the time a row is bound.
     */
    String is_new;
    String is_best_seller;
    String is_high_protien;
    /**
     * No constructor sets these three fields; callers assign them directly. MealsSelectionAdapter
     * sets is_selected to true on a tap and resets it on the meal's other items.
     */
    String category_title_ar;
    String category_title_en;
    boolean is_selected;

    public String getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(String meal_id) {
        this.meal_id = meal_id;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    /**
     * Full constructor: sets every field except the two category titles and is_selected, which
     * start as null and false.
     */
    public MealCategoryItems(String id, String titleAr, String titleEn, String active, String protien, String fat, String carb, String calories, String photo, String detailsAr, String detailsEn, String category_id, String rating, ArrayList<MealItemAddons> addons, String meal_id, int item_count, String selected, String is_new, String is_best_seller, String is_high_protien) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.active = active;
        this.protien = protien;
        this.fat = fat;
        this.carb = carb;
        this.calories = calories;
        this.photo = photo;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.category_id = category_id;
        this.rating = rating;
        this.addons = addons;
        this.meal_id=meal_id;
        this.item_count=item_count;
        this.selected=selected;
        this.is_new = is_new;
        this.is_best_seller = is_best_seller;
        this.is_high_protien = is_high_protien;
    }
    /**
     * Same as the full constructor minus the three badge flags. No parameter carries them, so the
     * last three assignments copy each field onto itself and is_new, is_best_seller and
     * is_high_protien stay null.
     */
    public MealCategoryItems(String id, String titleAr, String titleEn, String active, String protien, String fat, String carb, String calories, String photo, String detailsAr, String detailsEn, String category_id, String rating, ArrayList<MealItemAddons> addons, String meal_id, int item_count, String selected) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.active = active;
        this.protien = protien;
        this.fat = fat;
        this.carb = carb;
        this.calories = calories;
        this.photo = photo;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.category_id = category_id;
        this.rating = rating;
        this.addons = addons;
        this.meal_id=meal_id;
        this.item_count=item_count;
        this.selected=selected;
        this.is_new = is_new;
        this.is_best_seller = is_best_seller;
        this.is_high_protien = is_high_protien;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getProtien() {
        return protien;
    }

    public void setProtien(String protien) {
        this.protien = protien;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public String getCarb() {
        return carb;
    }

    public void setCarb(String carb) {
        this.carb = carb;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public String getDetailsAr() {
        return detailsAr;
    }

    public void setDetailsAr(String detailsAr) {
        this.detailsAr = detailsAr;
    }

    public String getDetailsEn() {
        return detailsEn;
    }

    public void setDetailsEn(String detailsEn) {
        this.detailsEn = detailsEn;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<MealItemAddons> getAddons() {
        return addons;
    }

    public void setAddons(ArrayList<MealItemAddons> addons) {
        this.addons = addons;
    }

}
