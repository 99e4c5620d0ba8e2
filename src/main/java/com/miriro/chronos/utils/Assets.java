/*
 * Declares the game's asset descriptors, owns the libGDX AssetManager that loads them, and builds
 * a few textures in code. The atlas, music, sound and i18n descriptors are set once in the static
 * block. The three particle-effect descriptors are set in the constructor because their loader
 * parameter names the default atlas file. Construct Assets, call load() to queue everything, and
 * let the manager finish loading before playSound or manager.get is used, since AssetManager.get
 * throws for an asset that is not loaded. dispose releases the manager and the generated textures.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;
import com.miriro.chronos.MyGame;

public class Assets {
    /// GAME PLAY ///
    public static AssetDescriptor<ParticleEffect> ORB_EXPLOSION_PARTICLE_EFFECT;
    /**
     * Static but not final: each Assets constructor builds new descriptors and overwrites these.
     */
    public static AssetDescriptor<ParticleEffect> ORB_IDLE_PARTICLE_EFFECT;
    public static AssetDescriptor<ParticleEffect> ORB_MOVING_PARTICLE_EFFECT;
    /**
     * Final and set in the static block, so it already exists when the constructor reads its
     * fileName.
     */
    public static final AssetDescriptor<TextureAtlas> DEFAULT_ATLAS;
    public static final AssetDescriptor<Music> MUSIC;
    public static final AssetDescriptor<Sound> SOUND_TICKING_CLOCK;
    public static final AssetDescriptor<Sound> SOUND_TICKING_CLOCK_SLOW;
    public static final AssetDescriptor<Sound> SOUND_DING;
    public static final AssetDescriptor<Sound> SOUND_CLICK;
    public static final AssetDescriptor<Sound> SOUND_HOVER;
    public static final AssetDescriptor<Sound> SOUND_TRIGGER_BUTTON_ON;
    public static final AssetDescriptor<Sound> SOUND_TRIGGER_BUTTON_OFF;
    public static final AssetDescriptor<Sound> SOUND_EXIT_EXPLOSION_1;
    public static final AssetDescriptor<Sound> SOUND_EXIT_EXPLOSION_2;
    public static final AssetDescriptor<Sound> SOUND_EXIT_EXPLOSION_3;
    public static final AssetDescriptor<Sound> SOUND_PORTAL;
    public static final AssetDescriptor<Sound> SOUND_ORB_DEATH;
    public static final AssetDescriptor<Sound> SOUND_ORB_GHOST_SOLIDIFYING;
    public static final AssetDescriptor<Sound> SOUND_ORB_THUD_G;
    public static final AssetDescriptor<Sound> SOUND_ORB_THUD_F;
    public static final AssetDescriptor<Sound> SOUND_ORB_POP_IN;
    public static final AssetDescriptor<Sound> SOUND_TIME_TRAVEL;

    /// i18n ///
    public static final AssetDescriptor<I18NBundle> i18nBundle;

    /// Textures: //
    public final Texture levelEditorButtonTexture;
    /**
     * The generated textures are made in the constructor, are not managed by the AssetManager, and
     * are freed one by one in dispose.
     */
    public final Texture unitPixelTextureWhite;
    public final Texture scrollBarKnob;
    public final Texture tileWithoutGrid;
    public final Texture tileWithGrid;


    /**
     * Every descriptor is loaded through this manager, and disposing it unloads all of them.
     */
    public AssetManager manager;

    /**
     * May be null; playSound then plays at MyGame.SOUND_VOLUME without reading preferences.
     */
    private MyGame game;

    public Assets(MyGame myGame) {
        manager = new AssetManager();

        // 250x100 outline with a 6 pixel white border and a dark translucent interior.
        levelEditorButtonTexture = getRectangleLineWithFill(250, 100, 6, Color.WHITE);
        unitPixelTextureWhite = get1By1Texture(new Color(1, 1, 1, 1));
        // A 14x14 square with 20 pixel margins left and right, giving a 54x14 texture with the
        // square at x = 20.
        scrollBarKnob = getXByYTexture(14, 14, 0, 20, 0, 20, new Color(1, 1, 1, 1));
        tileWithoutGrid = getTile((int) GameplaySettings.CELL_SIZE, (int) GameplaySettings.CELL_SIZE, 0);
        tileWithGrid = getTile((int) GameplaySettings.CELL_SIZE, (int) GameplaySettings.CELL_SIZE, 1);

        game = myGame;

        // particle effects
        ParticleEffectLoader.ParticleEffectParameter particleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
        // Points the particle loader at the default atlas so the effects find their images there
        // instead of in separate image files.
        particleEffectParameter.atlasFile = Assets.DEFAULT_ATLAS.fileName;

        // One parameter object is shared by all three particle descriptors.
        ORB_IDLE_PARTICLE_EFFECT = new AssetDescriptor<ParticleEffect>(
                "particleEffects/particleEffectIdle",
                ParticleEffect.class,
                particleEffectParameter
        );

        ORB_MOVING_PARTICLE_EFFECT = new AssetDescriptor<ParticleEffect>(
                "particleEffects/particleEffectMoving",
                ParticleEffect.class,
                particleEffectParameter
        );

        ORB_EXPLOSION_PARTICLE_EFFECT = new AssetDescriptor<ParticleEffect>(
                "particleEffects/particleEffectExplosionV1",
                ParticleEffect.class,
                particleEffectParameter
        );
    }

    /**
     * Only queues the assets; nothing is available until the manager has processed the queue
     * through its update or finishLoading methods.
     */
    public void load() {
        // AUDIO
        manager.load(SOUND_TICKING_CLOCK);
        manager.load(SOUND_TICKING_CLOCK_SLOW);
        manager.load(SOUND_DING);
        manager.load(SOUND_CLICK);
        manager.load(SOUND_HOVER);
        manager.load(SOUND_TRIGGER_BUTTON_ON);
        manager.load(SOUND_TRIGGER_BUTTON_OFF);
        manager.load(SOUND_EXIT_EXPLOSION_1);
        manager.load(SOUND_EXIT_EXPLOSION_2);
        manager.load(SOUND_EXIT_EXPLOSION_3);
        manager.load(SOUND_PORTAL);
        manager.load(SOUND_ORB_DEATH);
        manager.load(SOUND_ORB_GHOST_SOLIDIFYING);
        manager.load(SOUND_ORB_THUD_G);
        manager.load(SOUND_ORB_THUD_F);
        manager.load(SOUND_ORB_POP_IN);
        manager.load(SOUND_TIME_TRAVEL);
        // Music is queued like the sounds but is fetched as a Music instance, not played through
        // playSound.
        manager.load(MUSIC);

        // GRAPHICS
        manager.load(DEFAULT_ATLAS);
        // i18n
        manager.load(i18nBundle);

        // particles AFTER atlas is queued
        manager.load(ORB_IDLE_PARTICLE_EFFECT);
        manager.load(ORB_MOVING_PARTICLE_EFFECT);
        manager.load(ORB_EXPLOSION_PARTICLE_EFFECT);
    }

    public void playSound(AssetDescriptor<Sound> sound) {
        // Plays at normal pitch.
        playSound(sound, 1F);
    }

    public void playSound(AssetDescriptor<Sound> sound, float pitch) {
        if (game != null) {
            // Volume is getSoundOn() times SOUND_VOLUME, so a getSoundOn() of 0 gives volume 0;
            // pan 0 centres the sound.
            manager.get(sound).play(game.preferences.getSoundOn() * MyGame.SOUND_VOLUME, pitch, 0);
        } else {
            // without a game there are no user settings to respect
            manager.get(sound).play(MyGame.SOUND_VOLUME, pitch, 0);
        }
    }

    /**
     * After this, neither the manager nor the generated textures can be used again.
     */
    public void dispose() {
        manager.dispose();
        levelEditorButtonTexture.dispose();
        unitPixelTextureWhite.dispose();
        scrollBarKnob.dispose();
        tileWithoutGrid.dispose();
        tileWithGrid.dispose();
    }

    // ENUMS
    public enum RegionName {
        /**
         * Maps each constant to a texture region name in the atlas; several constants share one
         * name, so the same region serves more than one role.
         */
        UNIT_PIXEL("1by1"),
        BACKGROUND_PARTICLE_1("bgParticle1"),
        BACKGROUND_PARTICLE_2("bgParticle2"),

        // THINGS FOR THE SSTT
        SSTT_SMALL_CIRCLE("timeTravelSmallCircle"),
        SSTT_DONUT("SSTT-donut"),
        SSTT_ARROW("SSTT-arrow"),
        SSTT_ARROW_FLIPPED("SSTT-arrow-flipped"),
        SSTT_MINUTE("SSTT-minute"),
        SSTT_HOUR("SSTT-hour"),

        // GAME BLOCKS
        ORB_SELECT("blockLine"),
        /**
         * Same region as ORB_GHOST_BLOCK and TRIGGER_BLOCK_ON.
         */
        ORB("blockFilled"),
        ORB_GHOST_MOVING("ghostOrb"),
        ORB_GHOST_BLOCK("blockFilled"),

        LITTLE_ORB("littleOrb"),
        LITTLE_ORB_GHOST("littleOrbGhost"),

        /**
         * Same region as ORB_SELECT and TRIGGER_BLOCK_OFF.
         */
        DESTINATION("blockLine"),

        TRIGGER_BLOCK_ON("blockFilled"),
        TRIGGER_BLOCK_OFF("blockLine"),
        TRIGGER_BLOCK_BUTTON("triggerButton"),

        PORTAL("portal"),

        SPIKE_1("1spike"),
        SPIKES_2_ADJ("2spikesAdj"),
        SPIKES_2_OPP("2SpikesOpp"),
        SPIKES_3("3Spikes"),

        SPIKES_4("4spikes"),
        FILTER("filter"),

        TILE("tile"),
        // tile with stroke around it
        TILE_WITH_STROKE("tileWithStroke"),
        EXPLOSION_PARTICLE("explosionParticle"),
        ORB_PARTICLE("orbParticle"),
        ORB_PARTICLE_STRETCHED("orbParticleStretched"),

        // BUTTONS
        TIME_TRAVEL_BUTTON_BG("timeTravelBg"),
        TIME_TRAVEL_BUTTON_BG_CIRCLE("timeTravelCricleBg"),
        TIME_TRAVEL_BUTTON_FG("timeTravelFg"),
        TIME_TRAVEL_HIGHLIGHT("timeTravelHighlight"),
        /**
         * LEVELS_BUTTON and BUTTON_LEVELS name the same region, as do RESTART_BUTTON and
         * BUTTON_RESTART, and SETTINGS_BUTTON and BUTTON_SETTINGS_WHEEL.
         */
        LEVELS_BUTTON("levelsButton"),
        RESTART_BUTTON("restartButton"),
        SETTINGS_BUTTON("settingsButton"),
        BUTTON_ACHIEVEMENTS("achievementsButton"),
        BUTTON_SOUND_ON("soundOn"),
        BUTTON_SOUND_OFF("soundOff"),
        BUTTON_MUSIC_ON("musicOn"),
        BUTTON_MUSIC_OFF("musicOff"),
        BUTTON_CONTROLLER_ON("controllerOn"),
        BUTTON_CONTROLLER_OFF("controllerOff"),
        BUTTON_YOUTUBE("youtubeButton"),
        BUTTON_INSTAGRAM("instagramButton"),
        BUTTON_FACEBOOK("facebookButton"),
        BUTTON_TWITTER("twitterButton"),
        BUTTON_EMAIL("newsletterButton"),
        BUTTON_EXIT("exitButton"),
        BUTTON_GRID_ON("showGridButton"),
        BUTTON_GRID_OFF("hideGridButton"),
        BUTTON_COLOR_BLIND_MODE_ON("colorBlindModeOn"),
        BUTTON_COLOR_BLIND_MODE_OFF("colorBlindModeOff"),
        BUTTON_LEVEL_COMPLETE("levelCompleteButton"),
        BUTTON_LEVEL_INCOMPLETE("levelIncompleteButton"),
        BUTTON_LEVEL_LOCKED_FILLED("levelLockedFilled"),
        BUTTON_LEVEL_LOCKED_LINE("levelLockedStroke"),
        BUTTON_MENU("mainMenuButton"),
        ERASER("eraser"),
        TRIGGER_BUTTON_PATH("editorTriggerPath"),
        ERASER_TRIGGER_BUTTON_PATH("editorRemovePath"),
        BUTTON_HINT("hintButton"),
        BUTTON_UNDO("undoButton"),
        BUTTON_RESTART("restartButton"),
        BUTTON_LOCK_LOCKED("locked"),
        BUTTON_LOCK_UNLOCKED("unlocked"),
        HALO("halo"),
        SMALL_HALO("smallHalo"),
        PARTICLE_SHOWER("particleShower"),
        WATCH_AD_ICON("watchAdIcon"),
        SOLUTION_ARROW("solutionArrow"),
        TUTORIAL_HAND("tutorialHand"),

        BUTTON_LEVELS("levelsButton"),
        BUTTON_LEVEL_EDITOR("editorButton"),
        BUTTON_SMALL_CREDITS("creditsButton"),

        BUTTON_STORE("storeButton"),
        BUTTON_GDPR("gdprButton"),
        BUTTON_SETTINGS_WHEEL("settingsButton"),
        SETTINGS_BACKGROUND("settingsBackground"),

        BUTTON_STORE_DIAMOND("storeButtonDiamond"),
        BUTTON_LEVELS_DIAMOND("levelsButtonDiamond"),
        BUTTON_ACHIEVEMENTS_DIAMOND("achievementsButtonDiamond"),
        BUTTON_LEVEL_EDITOR_DIAMOND("editorButtonDiamond"),

        APP_LOGO("appLogo"),
        APP_LOGO_ORB("appLogoOrb"),
        APP_LOGO_DIAMOND("appLogoDiamond"),

        // MENU CAROUSEL
        PAGE_DOT("pageDot"),

        // store
        STORE_CART("storeCart"),

        BUTTON_LEFT_ARROW("leftArrow"),
        BUTTON_RIGHT_ARROW("rightArrow"),
        BUTTON_LEFT_ARROW_SMALL("leftArrowSmall"),
        BUTTON_RIGHT_ARROW_SMALL("rightArrowSmall"),
        BUTTON_DOWN_ARROW("downArrow"),
        BUTTON_UP_ARROW("upArrow"),

        // Level Achievements
        STAR("star"),
        CHECKMARK("checkmark");

        public String value;

        RegionName(String value) {
            this.value = value;
        }
    }

    private Texture getTile(int width, int height, int line) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(0xBEBEBEFF));
        pixmap.fillRectangle(0, 0, width, height);
        pixmap.setColor(Color.WHITE);
        pixmap.fillRectangle(line, line, width - (2 * line), height - (2 * line));
        Texture texture = new Texture(pixmap);
        // The pixel data has been copied into the texture, so the pixmap can be freed; the texture
        // is the caller's to dispose.
        pixmap.dispose();

        return texture;
    }

    private Texture get1By1Texture(Color color) {
        // A single pixel of the given color.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /**
     * The pixmap is enlarged by the margins and only the inner width by height rectangle is
     * filled, placed at (marginLeft, marginTop) since Pixmap coordinates start at the top-left
     * corner.
     */
    public Texture getXByYTexture(int width, int height, int marginTop, int marginLeft, int marginBottom, int marginRight, Color color) {
        Pixmap pixmap = new Pixmap(width + marginLeft + marginRight,
                                   height + marginTop + marginBottom,
                                   Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fillRectangle(marginLeft, marginTop, width, height);

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    private Texture getRectangleLineWithFill(int width, int height, int line, Color color) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fillRectangle(0, 0, width, line);
        pixmap.fillRectangle(0, height - line, width, line);

        pixmap.fillRectangle(0, 0, line, height);
        pixmap.fillRectangle(width - line, 0, line, height);

        // Dark grey at 40 percent alpha for the interior.
        pixmap.setColor(new Color(0.15f, 0.15f, 0.15f, .4f));
        pixmap.fillRectangle(line, line, width - (2 * line), height - (2 * line));

        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    // static block for static assets
    static {
        // Runs once when the class is initialised, before any constructor, which is why the
        // constructor can read DEFAULT_ATLAS.
        DEFAULT_ATLAS = new AssetDescriptor<>("ui/default.atlas", TextureAtlas.class);
        // The bundle path carries no extension; the I18NBundle loader picks the properties file
        // for the current locale.
        i18nBundle = new AssetDescriptor<I18NBundle>(
                "i18n/MyBundle", I18NBundle.class
        );

        MUSIC = new AssetDescriptor<>(
                "audio/deep_space_ambient.mp3", Music.class
        );

        SOUND_TICKING_CLOCK = new AssetDescriptor<>(
                "audio/tickingClock.mp3", Sound.class
        );

        SOUND_TICKING_CLOCK_SLOW = new AssetDescriptor<>(
                "audio/tickingClockSlow.mp3", Sound.class
        );

        SOUND_DING = new AssetDescriptor<>(
                "audio/ding.mp3", Sound.class
        );

        SOUND_CLICK = new AssetDescriptor<>(
                "audio/click.mp3", Sound.class
        );

        SOUND_HOVER = new AssetDescriptor<>(
                "audio/hover.mp3", Sound.class
        );

        SOUND_TRIGGER_BUTTON_ON = new AssetDescriptor<>(
                "audio/triggerButtonOn.mp3", Sound.class
        );

        SOUND_TRIGGER_BUTTON_OFF = new AssetDescriptor<>(
                "audio/triggerButtonOff.mp3", Sound.class
        );

        // The constant numbers run one behind the file names: _1 loads exitExplosion2, _2 loads
        // exitExplosion3, _3 loads exitExplosion4.
        SOUND_EXIT_EXPLOSION_1 = new AssetDescriptor<>(
                "audio/exitExplosion2.mp3", Sound.class
        );

        SOUND_EXIT_EXPLOSION_2 = new AssetDescriptor<>(
                "audio/exitExplosion3.mp3", Sound.class
        );

        SOUND_EXIT_EXPLOSION_3 = new AssetDescriptor<>(
                "audio/exitExplosion4.mp3", Sound.class
        );

        SOUND_PORTAL = new AssetDescriptor<>(
                "audio/portal.mp3", Sound.class
        );

        SOUND_ORB_DEATH = new AssetDescriptor<>(
                "audio/orbDeath.mp3", Sound.class
        );

        SOUND_ORB_GHOST_SOLIDIFYING = new AssetDescriptor<>(
                "audio/orbGhostSolidifying.mp3", Sound.class
        );

        SOUND_ORB_THUD_G = new AssetDescriptor<>(
                "audio/thudG.mp3", Sound.class
        );

        SOUND_ORB_THUD_F = new AssetDescriptor<>(
                "audio/thudF.mp3", Sound.class
        );

        SOUND_ORB_POP_IN = new AssetDescriptor<>(
                "audio/orbPopIn.mp3", Sound.class
        );

        SOUND_TIME_TRAVEL = new AssetDescriptor<>(
                "audio/timeTravel.mp3", Sound.class
        );
    }
}
