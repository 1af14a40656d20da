package net.brivaria.babydobox;

import java.util.ArrayList;

/**
 * One category of a meal (e.g. "Main dish") with the items offered in it: the level between Meal and
 * MealCategoryItems. meal_count and category_count are the indexes of the meal and of this category
 * in the response, used to find the category again in the day's meal list.
 */
class MealCategories {
    String id, titleAr, titleEn, ordering, meal_id, active, selected;
    ArrayList<MealCategoryItems> items;
    int meal_count;
    int category_count;

    public MealCategories(String id, String titleAr, String titleEn, String ordering, String meal_id, String active, ArrayList<MealCategoryItems> items, int meal_count, int category_count, String selected) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.ordering = ordering;
        this.meal_id = meal_id;
        this.active = active;
        this.items = items;
        this.meal_count = meal_count;
        this.category_count = category_count;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getSelected() {
        return selected;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }
}
