package net.brivaria.babydobox;

/**
 * An add-on that can be chosen with a meal item. selected is "1" when chosen; the day screens flip it
 * with setSelected.
 */
class MealItemAddons {
    String id, titleAr, titleEn, code, photo, active, item_id, addon_id, selected;

    public MealItemAddons(String id, String titleAr, String titleEn, String code, String photo, String active, String item_id, String addon_id, String selected) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.code = code;
        this.photo = photo;
        this.active = active;
        this.item_id = item_id;
        this.addon_id = addon_id;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
