/*
 * Carries one package's fields as the strings passed to the constructor, with one getter per
 * field. Nothing is parsed or checked, so price, active, show_mobile and background_color stay
 * text and any conversion is left to the reader. The fields are package-visible, so code in the
 * same package can also write them directly.
 */
package net.brivaria.babydobox;

/**
 * A package as the "help me choose" questions return it. titleAr may be replaced by the text shown
 * on the option card.
 */
class Package {
    /**
     * price and price_after_discount are kept as text. ResultPackageFragment compares them as
     * strings, ignoring case, to decide whether a discount is shown, so "100" and "100.00" count
     * as different prices.
     */
    String id, titleAr, titleEn, detailsAr, detailsEn, price, price_after_discount, active;
    String show_mobile, photo, background_color;

    public Package(String id, String titleAr, String titleEn, String detailsAr, String detailsEn, String price, String price_after_discount, String active, String show_mobile, String photo, String background_color) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.detailsAr = detailsAr;
        this.detailsEn = detailsEn;
        this.price = price;
        this.price_after_discount = price_after_discount;
        this.active = active;
        this.show_mobile = show_mobile;
        this.photo = photo;
        this.background_color = background_color;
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

    public String getDetailsAr() {
        return detailsAr;
    }

    public String getDetailsEn() {
        return detailsEn;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_after_discount() {
        return price_after_discount;
    }

    public String getActive() {
        return active;
    }

    public String getShow_mobile() {
        return show_mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBackground_color() {
        return background_color;
    }
}
