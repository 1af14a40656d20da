/*
 * Holds one user profile as 63 String fields. They are set once through a positional constructor
 * and read back through one getter each. Nothing here converts, checks or changes a value, so
 * turning text into numbers, flags or dates falls to whoever reads it. The class has no equals,
 * hashCode or toString, so two instances with identical values are equal only if they are the same
 * object.
 */
package net.brivaria.babydobox;

/**
 * The signed-in user's profile as the server sends it (data.user), every value kept as the text
 * received (a JSON null arrives as "null"). The wallet balance and day count come from the
 * subscription summary beside it.
 */
class User {
    /**
     * The fields are package-private and not final, so code in this package can read or overwrite
     * them directly and bypass the getters. The getters return these same references.
     */
    String id, username, fullname_work, fullname, email, website, mobile_number, phone, phone_work, bmi;
    /**
     * weight, height and the *_id values are numbers carried as text. Integer.parseInt or
     * Double.parseDouble throws NumberFormatException on the text "null" or on an empty string, so
     * check before converting.
     */
    String weight, height, salt, sex, country_id, country_work_id, province_id, province_work_id, area_id, area_work_id;
    /**
     * Most home fields here have a _work twin with the same stem, but the twins are not adjacent:
     * house_number is followed by avenue_work before house_number_work. Matching fields to
     * constructor arguments has to follow this exact order, not the pairing.
     */
    String address, address_work, avenue, block, street, street_work, house_number, avenue_work, block_work, house_number_work;
    /**
     * isAdmin is a String, not a boolean. Boolean.parseBoolean gives true only for "true" in any
     * case, so a value such as "1" reads as false; compare against the exact text the server
     * sends. latitud and longitud need Double.parseDouble before any arithmetic.
     */
    String floor, floor_work, latitud, longitud, clinic_id, isAdmin, role_id, deviceType, deviceToken, api_token;
    /**
     * membership_start, membership_end and days_left stay as received. Ordering two such dates as
     * strings is only meaningful if both share one fixed-width format, which nothing here
     * enforces.
     */
    String membership_start, membership_end, package_id, package_duration_id, doctor_id, remember_token, active, days_left, autoapprove_menus, standard_menu_id;
    /**
     * The is_* values are flags held as text, like isAdmin, so the same rule applies: compare the
     * exact string rather than parsing it as a boolean.
     */
    String note, delivery, created_at, updated_at, days, week, profile_image, is_sent_notification, is_verify_mobile, is_weekend_address_same;
    String is_subscription, sum_point, count_day;

    /**
     * Every parameter is a String assigned in field-declaration order, so the compiler cannot
     * catch two swapped arguments. A new field needs matching positions in the declarations, the
     * parameter list, the assignments and a new getter.
     */
    public User(String id, String username, String fullname_work, String fullname, String email, String website, String mobile_number,
                String phone, String phone_work, String bmi, String weight, String height, String salt, String sex,
                String country_id, String country_work_id, String province_id, String province_work_id, String area_id, String area_work_id, String address,
                String address_work, String avenue, String block, String street, String street_work, String house_number, String avenue_work,
                String block_work, String house_number_work, String floor, String floor_work, String latitud, String longitud, String clinic_id,
                String isAdmin, String role_id, String deviceType, String deviceToken, String api_token, String membership_start, String membership_end,
                String package_id, String package_duration_id, String doctor_id, String remember_token, String active, String days_left, String autoapprove_menus,
                String standard_menu_id, String note, String delivery, String created_at, String updated_at, String days, String week,
                String profile_image, String is_sent_notification, String is_verify_mobile, String is_weekend_address_same, String is_subscription, String sum_point, String count_day) {
        // Each argument is stored as the reference passed, with no null check. A null argument
        // leaves the field null, which differs from a JSON null that arrives as the text "null",
        // so readers may need to test for both.
        this.id = id;
        this.username = username;
        this.fullname_work = fullname_work;
        this.fullname = fullname;
        this.email = email;
        this.website = website;
        this.mobile_number = mobile_number;
        this.phone = phone;
        this.phone_work = phone_work;
        this.bmi = bmi;
        this.weight = weight;
        this.height = height;
        this.salt = salt;
        this.sex = sex;
        this.country_id = country_id;
        this.country_work_id = country_work_id;
        this.province_id = province_id;
        this.province_work_id = province_work_id;
        this.area_id = area_id;
        this.area_work_id = area_work_id;
        this.address = address;
        this.address_work = address_work;
        this.avenue = avenue;
        this.block = block;
        this.street = street;
        this.street_work = street_work;
        this.house_number = house_number;
        this.avenue_work = avenue_work;
        this.block_work = block_work;
        this.house_number_work = house_number_work;
        this.floor = floor;
        this.floor_work = floor_work;
        this.latitud = latitud;
        this.longitud = longitud;
        this.clinic_id = clinic_id;
        this.isAdmin = isAdmin;
        this.role_id = role_id;
        this.deviceType = deviceType;
        this.deviceToken = deviceToken;
        this.api_token = api_token;
        this.membership_start = membership_start;
        this.membership_end = membership_end;
        this.package_id = package_id;
        this.package_duration_id = package_duration_id;
        this.doctor_id = doctor_id;
        this.remember_token = remember_token;
        this.active = active;
        this.days_left = days_left;
        this.autoapprove_menus = autoapprove_menus;
        this.standard_menu_id = standard_menu_id;
        this.note = note;
        this.delivery = delivery;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.days = days;
        this.week = week;
        this.profile_image = profile_image;
        this.is_sent_notification = is_sent_notification;
        this.is_verify_mobile = is_verify_mobile;
        this.is_weekend_address_same = is_weekend_address_same;
        this.is_subscription = is_subscription;
        this.sum_point = sum_point;
        this.count_day = count_day;
    }

    /**
     * Returns the stored text unchanged; for example, an id sent as 42 comes back as "42" and
     * needs Integer.parseInt to be used as a number.
     */
    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname_work() {
        return fullname_work;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone_work() {
        return phone_work;
    }

    public String getBmi() {
        return bmi;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getSalt() {
        return salt;
    }

    public String getSex() {
        return sex;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getCountry_work_id() {
        return country_work_id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getProvince_work_id() {
        return province_work_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getArea_work_id() {
        return area_work_id;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_work() {
        return address_work;
    }

    public String getAvenue() {
        return avenue;
    }

    public String getBlock() {
        return block;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet_work() {
        return street_work;
    }

    public String getHouse_number() {
        return house_number;
    }

    public String getAvenue_work() {
        return avenue_work;
    }

    public String getBlock_work() {
        return block_work;
    }

    public String getHouse_number_work() {
        return house_number_work;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloor_work() {
        return floor_work;
    }

    /**
     * Returns the raw text; Double.parseDouble("null") throws, so guard before converting.
     */
    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getClinic_id() {
        return clinic_id;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Returns the token text exactly as passed to the constructor, with no trimming, so it can be
     * compared directly with a stored copy.
     */
    public String getApi_token() {
        return api_token;
    }

    public String getMembership_start() {
        return membership_start;
    }

    public String getMembership_end() {
        return membership_end;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_duration_id() {
        return package_duration_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public String getRemember_token() {
        return remember_token;
    }

    public String getActive() {
        return active;
    }

    /**
     * Returns the count as text; a caller doing arithmetic must parse it and handle the "null"
     * text.
     */
    public String getDays_left() {
        return days_left;
    }

    public String getAutoapprove_menus() {
        return autoapprove_menus;
    }

    public String getStandard_menu_id() {
        return standard_menu_id;
    }

    public String getNote() {
        return note;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getDays() {
        return days;
    }

    public String getWeek() {
        return week;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getIs_sent_notification() {
        return is_sent_notification;
    }

    public String getIs_verify_mobile() {
        return is_verify_mobile;
    }

    public String getIs_weekend_address_same() {
        return is_weekend_address_same;
    }

    /**
     * Returns the flag as text, to be compared with the server's exact value rather than parsed.
     */
    public String getIs_subscription() {
        return is_subscription;
    }

    public String getSum_point() {
        return sum_point;
    }

    /**
     * Returns the text passed as count_day unchanged; it is never derived from days or week.
     */
    public String getCount_day() {
        return count_day;
    }
}
