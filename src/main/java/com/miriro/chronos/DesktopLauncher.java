package com.miriro.chronos;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.miriro.chronos.desktop.DesktopAdsServices;
import com.miriro.chronos.desktop.DesktopFirebaseServices;
import com.miriro.chronos.desktop.DesktopPlatformServices;
import com.miriro.chronos.utils.listeners.ApplicationServices;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Chronos");
		// Half the 1080x1620 world, so the portrait screen fits on a desktop.
		config.setWindowedMode(540, 810);
		new Lwjgl3Application(createGame(), config);
	}

	/**
	 * The game with its desktop services: no ads, no platform account, analytics to the log.
	 */
	public static MyGame createGame() {
		return new MyGame(new DesktopAdsServices(), new DesktopPlatformServices(),
				new DesktopFirebaseServices(), new ApplicationServices() {});
	}
}
