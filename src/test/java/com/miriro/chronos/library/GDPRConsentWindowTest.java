/*
 * Opens the consent dialog in a running level, picks targeted ads, and checks that the stored
 * status becomes PERSONALIZED before Close hides the window.
 */
package com.miriro.chronos.library;

import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.GDPRStatus;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.screens.GameScreen;

import org.junit.Test;

import static org.junit.Assert.*;

public class GDPRConsentWindowTest {

    @Test
    public void theConsentWindowKeepsTheChoiceAndCloses() {
        GameHarness h = GameHarness.desktop();
        GameScreen screen = Ui.play(h, "1-1");
        screen.showGDPRConsentDialog();
        GDPRConsentWindow window = screen.gdprConsentWindow;
        assertTrue(window.isShown());
        Ui.skip(h, 0.5f);
        h.tap(Ui.button(window, MyGame.myBundle.get(MyBundle.GDPR_CONSENT_TARGETED_ADS.value)));
        // The choice is written to the preferences at the moment of the tap, before the window is
        // closed.
        assertEquals(GDPRStatus.PERSONALIZED.value, h.game.preferences.getGdprConsentStatus());
        h.tap(Ui.button(window, MyGame.myBundle.get(MyBundle.CLOSE.value)));
        assertFalse(window.isShown());
    }
}
