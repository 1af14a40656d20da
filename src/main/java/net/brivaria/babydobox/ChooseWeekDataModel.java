/*
 * Holds one progress row as the server sent it, every value kept as text except total_average,
 * with plain getters and setters. ChooseWeek builds the rows and, after a result, writes the
 * changed fields and the shared total_average back. The adapter reads the fields for display and
 * for the Progress arguments.
 */
package net.brivaria.babydobox;

class ChooseWeekDataModel {

    String id;
    String user_id;
    String titleEn;
    String titleAr;
    String water;
    String commitment;
    String exercise;
    /**
     * Parsed with Float.parseFloat by both ChooseWeek and the adapter, so it must hold a number.
     */
    String average;
    String created_at;
    /**
     * The overall average of all rows, set by ChooseWeek at load and after each edit.
     */
    float total_average;

    public float getTotal_average() {
        return total_average;
    }

    public void setTotal_average(float total_average) {
        this.total_average = total_average;
    }

    public ChooseWeekDataModel(String id, String user_id, String titleEn, String titleAr, String water, String commitment, String exercise, String average, String created_at, float total_average) {
        this.id = id;
        this.user_id = user_id;
        this.titleEn = titleEn;
        this.titleAr = titleAr;
        this.water = water;
        this.commitment = commitment;
        this.exercise = exercise;
        this.average = average;
        this.created_at = created_at;
        // ChooseWeek passes the running sum here at build time and replaces it with the mean once
        // all rows are read.
        this.total_average = total_average;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getCommitment() {
        return commitment;
    }

    public void setCommitment(String commitment) {
        this.commitment = commitment;
    }

    public String getExercise() {
        return exercise;
    }

    public void setExercise(String exercise) {
        this.exercise = exercise;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
