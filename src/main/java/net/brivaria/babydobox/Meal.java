/*
 * Holds one meal as string fields (id, Arabic and English titles, ordering, active flag) plus a
 * MealPivot and a list of MealCategories. The constructor and setCategories keep the caller's list
 * reference, so later changes to that list show through getCategories.
 */
package net.brivaria.babydobox;

import java.util.ArrayList;

/**
 * Package-private, so only code in net.brivaria.babydobox can use it.
 */
class Meal {
    /**
     * The fields are package-private too, so same-package code can read or change them without the
     * accessors.
     */
    String id, titleAr, titleEn, ordering, active;
    MealPivot pivot;
    ArrayList<MealCategories> categories;

    /**
     * Arguments are stored in field order with no checks; any of them may be null.
     */
    public Meal(String id, String titleAr, String titleEn, String ordering, String active, MealPivot pivot, ArrayList<MealCategories> categories) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.ordering = ordering;
        this.active = active;
        this.pivot = pivot;
        this.categories = categories;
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

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public MealPivot getPivot() {
        return pivot;
    }

    public void setPivot(MealPivot pivot) {
        this.pivot = pivot;
    }

    public ArrayList<MealCategories> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<MealCategories> categories) {
        this.categories = categories;
    }
}
