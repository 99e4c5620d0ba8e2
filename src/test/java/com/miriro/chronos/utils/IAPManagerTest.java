/*
 * Builds MyGame with desktop services and a GameSettings whose purchase manager is a reflection
 * Proxy. The Proxy records every method name called on it and captures the install arguments. The
 * test requires the game to install that store with a config of four offers, including
 * UNLOCK_PREMIUM. didTryToInstall must turn true only after the captured observer's handleInstall
 * runs. Once the splash's play button leads into GameScreen, purchaseRestore must have been called
 * and purchase never.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.desktop.DesktopAdsServices;
import com.miriro.chronos.desktop.DesktopFirebaseServices;
import com.miriro.chronos.desktop.DesktopPlatformServices;
import com.miriro.chronos.enums.StoreIdentifier;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.listeners.ApplicationServices;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class IAPManagerTest {

    @Test
    public void aHandedInStoreIsInstalledWithTheOffersAndRestoredWhenTheSplashEnds() throws Exception {
        List<String> calls = new ArrayList<>();
        Object[] install = new Object[2];
        PurchaseManager store = (PurchaseManager) Proxy.newProxyInstance(PurchaseManager.class.getClassLoader(), new Class[]{PurchaseManager.class}, (proxy, method, args) -> {
            calls.add(method.getName());
            // install's first two arguments are the observer and the config, which are read back
            // by index below.
            if (method.getName().equals("install")) System.arraycopy(args, 0, install, 0, 2);
            // Methods returning primitive boolean need a non-null answer, since a null would throw
            // NullPointerException on unboxing. String methods get "TestStore", and all others get
            // null.
            return method.getReturnType() == boolean.class ? false : method.getReturnType() == String.class ? "TestStore" : null;
        });
        MyGame game = new MyGame(new DesktopAdsServices(), new DesktopPlatformServices(), new DesktopFirebaseServices(),
                new ApplicationServices() {}, new MyGame.GameSettings() {
                    @Override
                    public PurchaseManager getPurchaseManager() {
                        return store;
                    }
                });
        GameHarness h = new GameHarness(game, ApplicationType.Android);

        // install has already run by the time the harness is built, so the captured config is
        // available before any frame.
        PurchaseManagerConfig config = (PurchaseManagerConfig) install[1];
        assertNotNull(config.getOffer(StoreIdentifier.UNLOCK_PREMIUM.value));
        assertEquals(4, config.getOfferCount());
        assertFalse(game.iapManager.didTryToInstall());
        ((PurchaseObserver) install[0]).handleInstall();
        assertTrue(game.iapManager.didTryToInstall());

        h.seconds(5f);
        // playButton is a private field of whatever screen is current after five seconds, reached
        // by reflection. getDeclaredField throws NoSuchFieldException if that screen's class does
        // not declare it.
        Field start = game.getScreen().getClass().getDeclaredField("playButton");
        start.setAccessible(true);
        h.tap((Actor) start.get(game.getScreen()));
        // Waits at most 20 one-second steps for GameScreen before the assert.
        for (int i = 0; i < 20 && !(game.getScreen() instanceof GameScreen); i++) h.seconds(1f);
        assertTrue(game.getScreen() instanceof GameScreen);
        assertTrue(calls.contains("purchaseRestore"));
        assertFalse(calls.contains("purchase"));
    }
}
