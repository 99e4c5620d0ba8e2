/*
 * Four purchasable unlocks, each carrying a product identifier string in its value field.
 */
package com.miriro.chronos.enums;

public enum StoreIdentifier {
    UNLOCK_UNLIMITED_SOLUTIONS_AND_UNDOS("unlimited_undos_and_solutions_oculux"),
    UNLOCK_NO_ADS("no_ads_oculux"),
    UNLOCK_LEVEL_PACKS("unlock_all_packs_oculux"),
    UNLOCK_PREMIUM("premium_oculux");

    public String value;

    StoreIdentifier(String value) {
        this.value = value;
    }
}
