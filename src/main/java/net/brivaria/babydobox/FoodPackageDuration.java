package net.brivaria.babydobox;

/**
 * One duration a package is sold for (count_day days) with its price and discounted price.
 * Note the constructor takes the English title before the Arabic one, as every caller passes them.
 */
class FoodPackageDuration {
    String id, package_id, count_day, titleEn, titleAr, price, price_after_discount, active;

    public FoodPackageDuration(String id, String package_id, String count_day, String titleEn, String titleAr, String price, String price_after_discount, String active) {
        this.id = id;
        this.package_id = package_id;
        this.count_day = count_day;
        this.titleEn = titleEn;
        this.titleAr = titleAr;
        this.price = price;
        this.price_after_discount = price_after_discount;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_after_discount() {
        return price_after_discount;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }
}
