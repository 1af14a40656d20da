package net.brivaria.babydobox;

import java.util.ArrayList;

/**
 * A question with the packages that fit a "yes" and a "no" answer.
 */
class QuestionPackages {
    ArrayList<Package> yes_packages;
    ArrayList<Package> no_packages;
    Question question;

    public QuestionPackages(ArrayList<Package> yes_packages, ArrayList<Package> no_packages, Question question) {
        this.yes_packages = yes_packages;
        this.no_packages = no_packages;
        this.question = question;
    }
}
