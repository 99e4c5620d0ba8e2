/*
 * Wraps a gdx-pay PurchaseManager that may be null: it installs the manager with four entitlement
 * offers, forwards purchase restores, and disposes it. tryToInstallPurchaseManager starts the
 * install, and didTryToInstall lets callers poll until the attempt has ended. The flag is set at
 * once when there is no manager, otherwise by the observer's install success or error callback.
 * The observer's restore and purchase callbacks only log.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.StoreIdentifier;

public class IAPManager {
    private final String TAG = this.getClass().getSimpleName();
    private final MyGame GAME;
    /**
     * Starts false, becomes true when an install attempt ends in any way, and is never set back to
     * false.
     */
    private boolean triedToInstall;
    /**
     * Can be null; each method checks it before use.
     */
    private PurchaseManager purchaseManager;

    public IAPManager(MyGame game, PurchaseManager purchaseManager) {
        this.GAME = game;
        this.purchaseManager = purchaseManager;
    }

    public void purchaseRestore() {
        if (purchaseManager == null) {
            Gdx.app.log(TAG, "CANNOT RESTORE ITEMS, PURCHASE MANAGER IS NULL.");
            return;
        }
        // The results come back through handleRestore or handleRestoreError of the observer given
        // at install time, which only log them.
        purchaseManager.purchaseRestore();
    }

    public void tryToInstallPurchaseManager() {
        if (purchaseManager == null) {
            // With no manager the attempt ends here; with one, the observer sets the flag once the
            // install succeeds or fails.
            triedToInstall = true;
            Gdx.app.log(TAG, "CANNOT INSTALL PURCHASE MANAGER, VALUE IS NULL.");
            return;
        }

        // If the manager is already installed this call does nothing, and triedToInstall keeps
        // whatever value it had.
        if (!purchaseManager.installed()) {
            PurchaseManagerConfig config = new PurchaseManagerConfig();
            // ENTITLEMENT offers are one-time, non-consumable purchases; each identifier comes
            // from the StoreIdentifier enum values.
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(StoreIdentifier.UNLOCK_NO_ADS.value));
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(StoreIdentifier.UNLOCK_LEVEL_PACKS.value));
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(StoreIdentifier.UNLOCK_UNLIMITED_SOLUTIONS_AND_UNDOS.value));
            config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(StoreIdentifier.UNLOCK_PREMIUM.value));

            config.addStoreParam("GooglePlay", "TODO");
            config.addStoreParam("AppleiOS", "canBeAnything");


            // The final true asks gdx-pay to fetch offer information during installation; the
            // success or failure callback then sets triedToInstall.
            purchaseManager.install(new PurchaseObserver() {
                @Override
                public void handleInstall() {
                    triedToInstall = true;
                    Gdx.app.log(TAG, "PURCHASE MANAGER INSTALLED: " + purchaseManager.storeName());
                }

                @Override
                public void handleInstallError(Throwable e) {
                    triedToInstall = true;
                    Gdx.app.error(TAG, "PURCHASE MANAGER FAILED TO INSTALL.", e);
                }

                @Override
                public void handleRestore(Transaction[] transactions) {
                    // Reports only how many transactions came back; nothing is unlocked here.
                    Gdx.app.log(TAG, "RESTORED " + transactions.length + " TRANSACTION(S).");
                }

                @Override
                public void handleRestoreError(Throwable e) {
                    Gdx.app.error(TAG, "FAILED TO RESTORE PURCHASES.", e);
                }

                @Override
                public void handlePurchase(Transaction transaction) {
                    // Logs the purchased identifier; no entitlement is granted in this class.
                    Gdx.app.log(TAG, "PURCHASED: " + transaction.getIdentifier());
                }

                @Override
                public void handlePurchaseError(Throwable e) {
                    Gdx.app.error(TAG, "PURCHASE FAILED.", e);
                }

                @Override
                public void handlePurchaseCanceled() {
                    Gdx.app.log(TAG, "PURCHASE CANCELED.");
                }
            }, config, true);
        }
    }

    public boolean didTryToInstall() {
        return triedToInstall;
    }

    public void dispose() {
        if (purchaseManager != null) {
            // Nothing to release when no manager was given.
            purchaseManager.dispose();
        }
    }
}
