package net.brivaria.babydobox;

/**
 * A notification sent to the user, with Arabic and English title and content. created_at is shown
 * as received.
 */
class NotificationRecord {
    String id, titleAr, titleEn, contentEn, contentAr, created_at;

    public NotificationRecord(String id, String titleAr, String titleEn, String contentEn, String contentAr, String created_at) {
        this.id = id;
        this.titleAr = titleAr;
        this.titleEn = titleEn;
        this.contentEn = contentEn;
        this.contentAr = contentAr;
        this.created_at = created_at;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getContentAr() {
        return contentAr;
    }

    public String getContentEn() {
        return contentEn;
    }

    public String getCreated_at() {
        return created_at;
    }
}
