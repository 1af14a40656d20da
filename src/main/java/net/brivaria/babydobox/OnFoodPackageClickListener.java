/*
 * Callback receiving the FoodPackage tapped in OtherFoodPackagesAdapter.
 */
package net.brivaria.babydobox;

public interface OnFoodPackageClickListener {
    void OnFoodPackageClick(FoodPackage record);
}
