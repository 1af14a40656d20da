/*
 * Holds one gift record as strings for id, Arabic and English titles, image, active flag and
 * timestamps, plus a bitmap field that the constructor does not set.
 */
package net.brivaria.babydobox;

import android.graphics.Bitmap;

class Gift {
    Bitmap bitmap;

    String id;

    String titleAr;

    String titleEn;

    String image;

    String active;

    String created_at;

    String updated_at;

    public Gift(String id, String titleAr, String titleEn, String image, String active, String created_at, String updated_at) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.image = image;
        this.active = active;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }


}
