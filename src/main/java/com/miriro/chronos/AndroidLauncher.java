/*
 * Android entry activity that configures the libGDX backend, builds the ad, platform and Firebase
 * managers, and hands them to the game. The managers are constructed before initialize so that the
 * game receives them, and each one's setup runs only after initialize returns. The audio backend
 * is replaced so that music players are tagged as media playback. Activity results go to the
 * platform manager after the base class has seen them.
 */
package com.miriro.chronos;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AsynchronousAndroidAudio;
import com.miriro.chronos.utils.listeners.ApplicationServices;

public class AndroidLauncher extends AndroidApplication implements ApplicationServices {
	private final static byte[] SALT = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	PlatformManager platformManager;
	GoogleAdsManager googleAdsManager;
	FirebaseManager firebaseManager;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// Requesting a window feature must happen before the base onCreate creates the window
		// content, which is why this precedes super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// Two samples per pixel requests multisample anti-aliasing, on top of the 8-bit RGBA
		// channels set below.
		config.numSamples = 2;
		config.useImmersiveMode = true;
		config.r = 8;
		config.g = 8;
		config.b = 8;
		config.a = 8;

		// All three managers share this activity as their context and are passed as a group to the
		// game.
		googleAdsManager = new GoogleAdsManager(this);
		platformManager = new PlatformManager(this);
		firebaseManager = new FirebaseManager(this);
		initialize(new MyGame(googleAdsManager, platformManager, firebaseManager, this), config);
		// Setup is ordered after initialize; for the Firebase manager, this means analytics exists
		// only from this point.
		googleAdsManager.setup();
		platformManager.setup();
		firebaseManager.setup();
	}

	@Override
	public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
		// Uses the asynchronous audio backend but overrides how it builds each MediaPlayer.
		return new AsynchronousAndroidAudio(context, config) {
			@Override
			protected MediaPlayer createMediaPlayer() {
				MediaPlayer mediaPlayer = new MediaPlayer();
				// API 21 and below use the legacy music stream type; later versions describe the
				// player with music content type and media usage attributes.
				if (android.os.Build.VERSION.SDK_INT <= 21)
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				else
					mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.build());
				return mediaPlayer;
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on platformManager having been assigned in onCreate, which precedes any activity
		// result.
		platformManager.onActivityResult(requestCode, resultCode, data);
	}
}
