package net.brivaria.babydobox;

/**
 * A yes/no question of the "help me choose" flow. The constructor takes the English title before the
 * Arabic one, as its caller passes them.
 */
class Question {
    String id, titleEn, titleAr, yes_pack, no_pack;

    public Question(String id, String titleEn, String titleAr, String yes_pack, String no_pack) {
        this.id = id;
        this.titleEn = titleEn;
        this.titleAr = titleAr;
        this.yes_pack = yes_pack;
        this.no_pack = no_pack;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getTitleEn() {
        return titleEn;
    }
}
