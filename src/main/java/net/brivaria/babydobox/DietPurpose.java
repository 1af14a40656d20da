package net.brivaria.babydobox;

import java.util.ArrayList;

/**
 * The questions of one diet purpose: their keys and, at the same index, each question with its
 * packages. The field is spelled guestion_packages as the screen reads it.
 */
class DietPurpose {
    ArrayList<String> questions_keys;
    ArrayList<QuestionPackages> guestion_packages;

    public DietPurpose(ArrayList<String> questions_keys, ArrayList<QuestionPackages> questions_packages) {
        this.questions_keys = questions_keys;
        this.guestion_packages = questions_packages;
    }
}
