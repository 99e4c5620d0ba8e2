/*
 * Stores the game's settings, purchases, progress and achievement counters in a libGDX Preferences
 * store, and keeps them in step with a cloud copy through PlatformServices. Every setter writes
 * one key and then calls flush, which stamps the store with the current time and can arm a short
 * cloud-save countdown. updateCloudSaveTimer is driven with a delta and uploads a JSON snapshot
 * built by toMap when that countdown or a longer periodic one runs out. Incoming cloud bytes go
 * through loadPreferencesFromBytes, and mergeBytes combines two serialized copies. Both pick the
 * newer side by stored timestamp and then combine shared keys with per-key rules such as OR, max
 * or min.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.GDPRStatus;
import com.miriro.chronos.enums.RateMeStatus;
import com.miriro.chronos.utils.services.PlatformServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.miriro.chronos.utils.GamePreferences.PreferenceEnum.*;

public class GamePreferences {
    /**
     * Local key-value store chosen in the constructor; every getter reads it and every setter
     * writes to it and then flushes it.
     */
    private Preferences preferences;
    /**
     * Used only by updateCloudSaveTimer, to hand over the serialized snapshot for upload.
     */
    private PlatformServices platformServices;

    /**
     * Periodic cloud-save timer. Every delta given to updateCloudSaveTimer reduces it, even while
     * cloud saving is disabled, and each upload resets it to 300.
     */
    private float autoSaveCountdown = 300;
    /**
     * Short delay before an upload after a write that asked for one. Each qualifying flush resets
     * it to 0.5, so a burst of writes produces a single upload once the writes stop.
     */
    private float userInitiatedCloudSaveCountdown = 0.5f;
    /**
     * True while the short countdown is running. Once it is set, later flush(false) calls also
     * reset the delay; updateCloudSaveTimer clears it after uploading.
     */
    private boolean userInitiatedStartCountingDown = false;

    /**
     * Serializer shared by the upload and load paths; the static mergeBytes creates its own
     * instance because it has no object to use.
     */
    Json json = new Json();

    //----------------------------------------------------------------------------------------------
    //-  PREFERENCEENUM  --------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    public enum PreferenceEnum {
        /**
         * Each constant carries the key string used on disk and in the cloud JSON. Several keys
         * differ from their constant names (MUSIC_ON is stored as "musicVolume"), so changing a
         * value string would leave existing saved data under the old key.
         */
        TIMESTAMP("timestamp"),
        HAS_ACQUIRED_PAID_APP("hasAcquiredPaidApp"),
        COLOR_BLIND_MODE_ACTIVATED("colorBlindModeActivated"),
        MUSIC_ON("musicVolume"),
        SOUND_ON("soundVolume"),
        PLAYER_LEVEL_STATES("levelsUnlocked"),
        LAST_PLAYED_LEVEL("lastPlayedLevel"),
        RATE_ME_STATUS("rateMeStatus"),
        RATE_ME_REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY(
            "rateMeRequiredLevelCompleteCountToDisplay"
        ),
        TIME_BEFORE_SHOWING_AD("timeBeforeShowingAd"),
        LEVELS_COUNT_BEFORE_SHOWING_AD("levelCompleteBeforeShowingAd"),
        NUMBER_OF_UNDOS("numberOfUndos"),
        UNLIMITED_UNDOS_AND_SOLUTIONS_ACTIVATED("unlimitedUndosAndSolutionsActivated"),
        NO_ADS_ACTIVATED("noAdsActivated"),
        ALL_LEVEL_PACKS_UNLOCKED_ACTIVATED("allLevelPacksUnlockedActivated"),
        REMOVE_ADS_POP_UP_SHOWN_ONCE("removeAdsPopUpShownOnce"),
        /**
         * The key string must stay exactly as written ("gpdrConsentStatus") for consent stored
         * earlier to be found and merged.
         */
        GDPR_CONSENT_STATUS("gpdrConsentStatus"),
        GAMESCREEN_BOTTOM_MENU_LOCKED("gamescreenBottomMenuLocked"),
        USER_SIGNED_OUT_EXPLICITLY("userSignedOutExplicitly"),
        IS_FIRST_TIME_OPEN_APP("isFirstTimeOpenApp"),
        THEME("theme"),
        IS_SHOW_GRID("isShowGrid"),
        TIME_TRAVEL_COUNT ( "timeTravelCount" ),
        SPIKE_DEATH_COUNT ( "spikeDeathCount" ),
        SCENIC_ROUTE ( "scenicRoute" ),
        WRONG_WAY ( "wrongWay" ),
        BRUTE_FORCE ( "bruteForce" );

        /**
         * Storage key; the static import lets the rest of the class write TIMESTAMP.value and
         * similar directly.
         */
        public String value;

        PreferenceEnum(String value) { this.value = value; }
    }
    //----------------------------------------------------------------------------------------------
    //-  CONSTRUCTOR/ DESTRUCTOR  -----------------------------------------------------------------
    //----------------------------------------------------------------------------------------------


    public GamePreferences(PlatformServices platformServices) {
        this.platformServices = platformServices;
        // Desktop reads a differently named preference file from other platforms; both branches
        // hold the same keys and only the file name differs.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            preferences = Gdx.app.getPreferences("com.miriro.chronoslocalSave");
        } else {
            preferences = Gdx.app.getPreferences("localSave");
        }
    }



    //----------------------------------------------------------------------------------------------
    //-  GETTERS  ---------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------


    public long getTimestamp() {
        // Returns 0 when nothing has been flushed yet. toMap drops the key in that case, and the
        // load and merge paths then treat the snapshot as invalid.
        return preferences.getLong(TIMESTAMP.value, 0);
    }

    public int getMusicOn() {
        // Stored as an int rather than a boolean, with 1 as the default when the key is absent;
        // setMusicOn writes whatever int it is given.
        return preferences.getInteger(MUSIC_ON.value, 1);
    }

    public int getSoundOn() {
        return preferences.getInteger(SOUND_ON.value, 1);
    }

    public int getRateMeRequiredLevelCompleteCountToDisplay() {
        // Defaults to 20 when absent; on load-merge the larger of the two devices' values is kept.
        return preferences.getInteger(
            RATE_ME_REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY.value, 20
        );
    }

    public int getLevelsCountBeforeShowingAds() {
        return preferences.getInteger(LEVELS_COUNT_BEFORE_SHOWING_AD.value, 4);
    }

    public float getTimeBeforeShowingAds() {
        // Defaults to 180 and is stored as a float; mergePreferenceMapsOnLoad keeps the smaller of
        // two values.
        return preferences.getFloat(TIME_BEFORE_SHOWING_AD.value, 180);
    }

    public int getNumberOfUndos() {
        // The default comes from MyGame, so an absent key follows that constant rather than a
        // value stored here.
        return preferences.getInteger(
            NUMBER_OF_UNDOS.value,
            MyGame.NUMBER_OF_UNDOS_DEFAULT
        );
    }

    public boolean isUnlimitedUndosAndSolutionsActivated() {
        return preferences.getBoolean(UNLIMITED_UNDOS_AND_SOLUTIONS_ACTIVATED.value, false);
    }

    public boolean isNoAdsActivated() {
        return preferences.getBoolean(NO_ADS_ACTIVATED.value, false);
    }

    public boolean isRemoveAdsPopUpShownOnce() {
        return preferences.getBoolean(REMOVE_ADS_POP_UP_SHOWN_ONCE.value, false);
    }

    public boolean isAllLevelPackUnlockedActivated() {
        return preferences.getBoolean(ALL_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, false);
    }

    public boolean isGameScreenBottomMenuLocked() {
        return preferences.getBoolean(GAMESCREEN_BOTTOM_MENU_LOCKED.value, false);
    }

    public boolean isUserSignedOutExplicitly() {
        return preferences.getBoolean(USER_SIGNED_OUT_EXPLICITLY.value, false);
    }

    public String getPlayerLevelStates() {
        // Raw serialized level-state string; merging two of these is delegated to
        // Utils.mergePlayerLevelStates.
        return preferences.getString(PLAYER_LEVEL_STATES.value, "");
    }

    public String getLastPlayedLevel() {
        return preferences.getString(LAST_PLAYED_LEVEL.value, "1-1");
    }

    public String getRateMeStatus() {
        return preferences.getString(RATE_ME_STATUS.value, RateMeStatus.NONE.value);
    }

    public String getGdprConsentStatus() {
        return preferences.getString(GDPR_CONSENT_STATUS.value, GDPRStatus.UNKNOWN.value);
    }

    public boolean isFirstTimeOpenApp() {
        // Defaults to true, so a fresh install reads as first open until setIsFirstTimeOpenApp
        // stores false.
        return preferences.getBoolean(IS_FIRST_TIME_OPEN_APP.value, true);
    }

    public boolean isShowGrid() {
        return preferences.getBoolean(IS_SHOW_GRID.value, false);
    }

    public String getTheme() {
        // Theme name as a plain string, defaulting to "LIGHT_THEME" when absent.
        return preferences.getString(THEME.value, "LIGHT_THEME");
    }

    public int getTimeTravelCount() {
        return preferences.getInteger(TIME_TRAVEL_COUNT.value , 0);
    }

    public int getSpikeDeathCount() {
        return  preferences.getInteger(SPIKE_DEATH_COUNT.value, 0);
    }

    public boolean getScenicRouteAchieved() {
        return  preferences.getBoolean(SCENIC_ROUTE.value, false);
    }

    public boolean getWrongWayAchieved() {
        return  preferences.getBoolean(WRONG_WAY.value, false);
    }

    public boolean getBruteForceAchieved() {
        return  preferences.getBoolean(BRUTE_FORCE.value, false);
    }

    public boolean isColorBlindModeActivated() {
        return preferences.getBoolean(COLOR_BLIND_MODE_ACTIVATED.value, false);
    }

    public boolean hasAcquiredPaidApp() {
        return preferences.getBoolean(HAS_ACQUIRED_PAID_APP.value, false);
    }

    public Map<String, Object> toMap() {
        // Each getter fills in its default, so at first the map holds every key, including values
        // that were never stored; the trimming below removes those.
        HashMap<String, Object> map = new HashMap<>();

        map.put(TIMESTAMP.value, getTimestamp());
        map.put(COLOR_BLIND_MODE_ACTIVATED.value, isColorBlindModeActivated());
        map.put(HAS_ACQUIRED_PAID_APP.value, hasAcquiredPaidApp());
        map.put(MUSIC_ON.value, getMusicOn());
        map.put(SOUND_ON.value, getSoundOn());
        map.put(PLAYER_LEVEL_STATES.value, getPlayerLevelStates());
        map.put(LAST_PLAYED_LEVEL.value, getLastPlayedLevel());
        map.put(RATE_ME_STATUS.value, getRateMeStatus());
        map.put(
            RATE_ME_REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY.value,
            getRateMeRequiredLevelCompleteCountToDisplay()
        );
        map.put(TIME_BEFORE_SHOWING_AD.value, getTimeBeforeShowingAds());
        map.put(LEVELS_COUNT_BEFORE_SHOWING_AD.value, getLevelsCountBeforeShowingAds());
        map.put(NUMBER_OF_UNDOS.value, getNumberOfUndos());
        map.put(
            UNLIMITED_UNDOS_AND_SOLUTIONS_ACTIVATED.value,
            isUnlimitedUndosAndSolutionsActivated()
        );
        map.put(NO_ADS_ACTIVATED.value, isNoAdsActivated());
        map.put(REMOVE_ADS_POP_UP_SHOWN_ONCE.value, isRemoveAdsPopUpShownOnce());
        map.put(ALL_LEVEL_PACKS_UNLOCKED_ACTIVATED.value, isAllLevelPackUnlockedActivated());
        map.put(GDPR_CONSENT_STATUS.value, getGdprConsentStatus());
        map.put(GAMESCREEN_BOTTOM_MENU_LOCKED.value, isGameScreenBottomMenuLocked());
        map.put(USER_SIGNED_OUT_EXPLICITLY.value, isUserSignedOutExplicitly());
        map.put(IS_FIRST_TIME_OPEN_APP.value, isFirstTimeOpenApp());
        map.put(THEME.value, getTheme());
        map.put(IS_SHOW_GRID.value, isShowGrid());
        map.put(TIME_TRAVEL_COUNT.value, getTimeTravelCount());
        map.put(SPIKE_DEATH_COUNT.value, getSpikeDeathCount());
        map.put(SCENIC_ROUTE.value, getScenicRouteAchieved());
        map.put(WRONG_WAY.value, getWrongWayAchieved());
        map.put(BRUTE_FORCE.value, getBruteForceAchieved());


        // Keep only the preferences that are actually stored locally
        HashMap<String, ?> savedPreferences = (HashMap<String, ?>) preferences.get();
        // Keys are collected first and removed after the loop, because removing from map while
        // iterating its keySet would throw ConcurrentModificationException. Example: on a fresh
        // install where only setMusicOn was called, the result holds musicVolume and timestamp
        // (written by flush) and nothing else.
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (String key : map.keySet()) {
            if (!savedPreferences.containsKey(key)) {keysToRemove.add(key);}
        }
        for (String key: keysToRemove) { map.remove(key); }

        // The result is a new HashMap of boxed values, so callers such as
        // mergePreferenceMapsOnLoad can change it without touching the store.
        return map;
    }

    //----------------------------------------------------------------------------------------------
    //-  SETTERS  ---------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------


    public void setMusicOn(int musicOn) {
        preferences.putInteger(MUSIC_ON.value, musicOn);
        // flush(false) saves to disk and only resets a cloud countdown that is already running; it
        // never starts one.
        flush(false);
    }

    public void setSoundOn(int soundOn) {
        preferences.putInteger(SOUND_ON.value, soundOn);
        flush(false);
    }

    public void setRateMeRequiredLevelCompleteCountToDisplay(int value) {
        preferences.putInteger(RATE_ME_REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY.value, value);
        // flush() is flush(true), so changing this threshold starts the short cloud-save
        // countdown.
        flush();
    }

    public void setTimeBeforeShowingAds(float value) {
        preferences.putFloat(TIME_BEFORE_SHOWING_AD.value, value);
        flush(false);
    }

    public void setLevelCountBeforeShowingAds(int value) {
        preferences.putInteger(LEVELS_COUNT_BEFORE_SHOWING_AD.value, value);
        flush(false);
    }

    public void setGameScreenBottomMenuLocked(boolean value) {
        preferences.putBoolean(GAMESCREEN_BOTTOM_MENU_LOCKED.value, value);
        flush(false);
    }

    public void setIsUserSignedOutExplicitly(boolean value) {
        preferences.putBoolean(USER_SIGNED_OUT_EXPLICITLY.value, value);
        flush(false);
    }

    public void setPlayerLevelStates(String value, boolean startCloudCountdown) {
        preferences.putString(PLAYER_LEVEL_STATES.value, value);
        // The caller decides whether this progress write arms the cloud countdown.
        flush(startCloudCountdown);
    }

    public void setLastPlayedLevel(String value) {
        preferences.putString(LAST_PLAYED_LEVEL.value, value);
        flush(false);
    }

    public void setRateMeStatus(String value) {
        preferences.putString(RATE_ME_STATUS.value, value);
        // flush() arms the cloud countdown, like flush(true).
        flush();
    }

    public void setGdprConsentStatus(String value) {
        preferences.putString(GDPR_CONSENT_STATUS.value, value);
        flush(false);
    }

    /**
     * Called from flush before each disk write, so the stored timestamp follows the last local
     * change; the merges use it to decide which side is newer.
     */
    private void updateTimestamp() {
        preferences.putLong(TIMESTAMP.value, TimeUtils.millis());
    }

    public void setIsFirstTimeOpenApp(boolean value) {
        preferences.putBoolean(IS_FIRST_TIME_OPEN_APP.value, value);
        flush(false);
    }

    public void setIsShowGrid(boolean value) {
        preferences.putBoolean(IS_SHOW_GRID.value, value);
        flush(false);
    }

    public void setTheme(String theme) {
        preferences.putString(THEME.value, theme);
        flush(false);
    }

    public void setTimeTravelCount (int timeTravelCount) {
        preferences.putInteger(TIME_TRAVEL_COUNT.value, timeTravelCount);
        flush(false);
    }

    public void setSpikeDeathCount(int spikeDeathCount) {
        preferences.putInteger(SPIKE_DEATH_COUNT.value, spikeDeathCount);
        flush(false);
    }

    public void setScenicRouteAchieved(boolean scenicRouteAchieved) {
        preferences.putBoolean(SCENIC_ROUTE.value, scenicRouteAchieved);
        flush(false);
    }

    public void setWrongWayAchieved(boolean wrongWayAchieved) {
        preferences.putBoolean(WRONG_WAY.value, wrongWayAchieved);
        flush(false);
    }

    public void setBruteForceAchieved(boolean bruteForceAchieved) {
        preferences.putBoolean(BRUTE_FORCE.value, bruteForceAchieved);
        flush(false);
    }

    public void setColorBlindModeActivated(boolean value) {
        preferences.putBoolean(COLOR_BLIND_MODE_ACTIVATED.value, value);
        flush(false);
    }

    public void setAcquiredPaidApp(boolean value) {
        preferences.putBoolean(HAS_ACQUIRED_PAID_APP.value, value);
        // Passes true so a purchase flag is always queued for cloud upload when cloud saving is
        // enabled.
        flush(true);
    }

    //----------------------------------------------------------------------------------------------
    //-  METHODS  ---------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------


    private void flush() { flush(true); }

    /**
     * The timestamp is written before the disk flush so both reach disk together. Example with
     * cloud saving on: setAcquiredPaidApp at time 0 sets the delay to 0.5 and raises the flag;
     * setMusicOn 0.3 later calls flush(false), but because the flag is up the delay goes back to
     * 0.5, and the upload comes about 0.8 after the first write.
     */
    private void flush(boolean startCloudCountdown) {
        updateTimestamp();
        preferences.flush(); // saves the preferences to the platform disk
        // With cloud saving off, nothing is armed and the flag keeps its previous value.
        if ((MyGame.isCloudSavingEnabled()) && (startCloudCountdown || userInitiatedStartCountingDown)) {
            System.out.println("Save to cloud countdown timer reset.");
            userInitiatedCloudSaveCountdown = 0.5f;
            userInitiatedStartCountingDown = true;
        }
    }


    private byte[] preferencesToBytes() {
        // String.getBytes encodes with the platform default charset; toMap and toJson run twice
        // here, once for the log line and once for the returned bytes.
        System.out.println("Preferences to bytes: " + new String(json.toJson(toMap()).getBytes()));
        return json.toJson(toMap()).getBytes();
    }

    /**
     * Applies a cloud snapshot to the local store. Null, zero-length or whitespace-only input is
     * ignored. Otherwise the JSON is read into a map and the code rejects it, replaces the local
     * values with it, or merges the two.
     */
    public void loadPreferencesFromBytes(byte[] bytes) {
        try {
            if (bytes != null && bytes.length != 0 && !new String(bytes).trim().equals("")) {
                System.out.println("Loading preferences from byte: " + new String(bytes));
                HashMap<String, Object> cloudMap = json.fromJson(HashMap.class, new String(bytes));

                // Every flush writes a timestamp, so a snapshot without one counts as invalid and
                // the local store is left untouched.
                if (cloudMap.get(TIMESTAMP.value) == null) {
                    System.out.println("Cloud data is invalid, keep local version.");
                    return;
                }

                // No local timestamp means nothing has been flushed locally, so the cloud values
                // are written into the store; local keys absent from the cloud map are not removed
                // here.
                if (preferences.get().get(TIMESTAMP.value) == null) {
                    System.out.println(
                        "Cloud data is valid and local version isn't, set preferences to cloud data."
                    );
                    preferences.put(cloudMap);
                    preferences.flush();
                    return;
                }

                System.out.println(
                    "Cloud data and local version are both valid, set preferences to union of both."
                );
                // The local snapshot is passed as mapA and the cloud map as mapB, so local wins
                // equal timestamps. Neither this branch nor the previous one calls updateTimestamp
                // or arms a cloud countdown; the stored timestamp is whichever one the merge kept.
                preferences.put(unionWith(cloudMap));
                preferences.flush();
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught; other exceptions from parsing or casting reach
            // the caller.
            System.out.println("Error during load of preferences from bytes: " + e.getMessage());
        }
    }

    private Map<String, Object> unionWith(HashMap<String, Object> cloudMap) {

        System.out.println("Merging preferences with cloud save.");

        // toMap is already trimmed to stored keys, so defaults never enter the merge as if they
        // had been saved.
        return mergePreferenceMapsOnLoad((HashMap<String, Object>) toMap(), cloudMap);

    }


    /**
     * Both maps must hold TIMESTAMP as a Long, or the cast or unboxing in the comparison throws.
     * The newer map becomes resultMap itself, not a copy, so that input is changed in place and
     * returned; ties go to mapA.
     */
    public static Map<String, Object> mergePreferenceMapsOnLoad(HashMap<String, Object> mapA, HashMap<String, Object> mapB) {
        // TODO: WHEN ADDING NEW PREFERENCES VALUES, ADD AND ELSE IF STATEMENT FOR UNIONS
        // TODO: AND CALL TO FUNCTION
        // if a key only exists in one of the maps or if the element isn't equal
        // in both map A and B, keep most recent version
        HashMap<String, Object> resultMap;
        if (((Long) mapA.get(TIMESTAMP.value) < (Long) mapB.get(TIMESTAMP.value))) {
            System.out.println("Cloud data is more recent.");
            resultMap = mapB;
        } else {
            System.out.println("Local data is more recent.");
            resultMap = mapA;
        }

        // Perform a union of mapA and mapB based on different criteria
        Set<String> intersection = new HashSet<>(mapA.keySet());
        // Keys found in only one map are copied over unchanged; since the winner already has its
        // own keys, this in effect adds the older map's extra keys.
        intersection.retainAll(mapB.keySet());
        for (Map.Entry<String, Object> entry : mapA.entrySet()) {
            if (!intersection.contains(entry.getKey())) {
                resultMap.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Object> entry : mapB.entrySet()) {
            if (!intersection.contains(entry.getKey())) {
                resultMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Shared keys that no branch below names, such as timestamp, theme, musicVolume,
        // lastPlayedLevel, rateMeStatus and gpdrConsentStatus, keep the newer map's value.
        // Example: mapA with timestamp 100, numberOfUndos 3 and noAdsActivated true against mapB
        // with timestamp 200, 5 and false; mapB is kept, undos become max 5, and noAds stays true
        // through OR.
        for (String key : intersection) {
            if (key.equals(PLAYER_LEVEL_STATES.value)) {
                resultMap.put(
                    key,
                    Utils.mergePlayerLevelStates((String) mapA.get(key), (String) mapB.get(key))
                );
            // take true if any map has true
            } else if (key.equals(ALL_LEVEL_PACKS_UNLOCKED_ACTIVATED.value)) {
                // Unlocks and purchase flags use OR, so a true on either side survives the merge.
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(NO_ADS_ACTIVATED.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(REMOVE_ADS_POP_UP_SHOWN_ONCE.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(NUMBER_OF_UNDOS.value)) {
                // Counts and thresholds use max, so 3 against 5 gives 5.
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(UNLIMITED_UNDOS_AND_SOLUTIONS_ACTIVATED.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(RATE_ME_REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY.value)) {
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(TIME_BEFORE_SHOWING_AD.value)) {
                // The ad delay uses min: 120 against 180 gives 120.
                resultMap.put(key, Math.min((float) mapA.get(key), (float) mapB.get(key)));
            } else if (key.equals(LEVELS_COUNT_BEFORE_SHOWING_AD.value)) {
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(USER_SIGNED_OUT_EXPLICITLY.value)) {
                // Uses AND: the merged value is true only when both sides record an explicit
                // sign-out.
                resultMap.put(
                    key,(boolean) mapA.get(key) && (boolean) mapB.get(key)
                );
            } else if (key.equals(IS_FIRST_TIME_OPEN_APP.value)) {
                // OR keeps this true while either side still reads as first open.
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(HAS_ACQUIRED_PAID_APP.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(TIME_TRAVEL_COUNT.value)) {
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(SPIKE_DEATH_COUNT.value)) {
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(SCENIC_ROUTE.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(WRONG_WAY.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(BRUTE_FORCE.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            }
        }

        return resultMap;
    }

    /**
     * Uses the same newer-wins base and one-sided key copy as mergePreferenceMapsOnLoad, but
     * combines fewer keys: only level states, the rate-me threshold, the two counters and the
     * three achievement flags. Purchase flags, the undo count and the ad settings therefore take
     * the newer map's value here instead of OR or max.
     */
    public static Map<String, Object> mergePreferenceMapsOnSave(HashMap<String, Object> mapA, HashMap<String, Object> mapB) {
        // TODO: WHEN ADDING NEW PREFERENCES VALUES, ADD AND ELSE IF STATEMENT FOR UNIONS
        // TODO: AND CALL TO FUNCTION
        // if a key only exists in one of the maps or if the element isn't equal
        // in both map A and B, keep most recent version
        HashMap<String, Object> resultMap;
        // Ties go to mapA; both timestamps must be present, which mergeBytes checks before
        // calling.
        if (((Long) mapA.get(TIMESTAMP.value) < (Long) mapB.get(TIMESTAMP.value))) {
            System.out.println("Cloud data is more recent.");
            resultMap = mapB;
        } else {
            System.out.println("Local data is more recent.");
            resultMap = mapA;
        }

        // Perform a union of mapA and mapB based on different criteria
        Set<String> intersection = new HashSet<>(mapA.keySet());
        intersection.retainAll(mapB.keySet());
        for (Map.Entry<String, Object> entry : mapA.entrySet()) {
            if (!intersection.contains(entry.getKey())) {
                resultMap.put(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, Object> entry : mapB.entrySet()) {
            if (!intersection.contains(entry.getKey())) {
                resultMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Example: A with timestamp 100, timeTravelCount 7 and noAdsActivated true against B with
        // timestamp 200, 4 and false; B is kept, the count becomes 7, and noAdsActivated stays
        // false because no rule covers it here.
        for (String key : intersection) {
            if (key.equals(PLAYER_LEVEL_STATES.value)) {
                resultMap.put(
                    key,
                    Utils.mergePlayerLevelStates((String) mapA.get(key), (String) mapB.get(key))
                );
            } else if (key.equals(RATE_ME_REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY.value)) {
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(TIME_TRAVEL_COUNT.value)) {
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(SPIKE_DEATH_COUNT.value)) {
                resultMap.put(key, Math.max((int) mapA.get(key), (int) mapB.get(key)));
            } else if (key.equals(SCENIC_ROUTE.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(WRONG_WAY.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
            } else if (key.equals(BRUTE_FORCE.value)) {
                resultMap.put(key, (boolean) mapA.get(key) || (boolean) mapB.get(key));
        }
    }
        return resultMap;
    }

    /**
     * Combines two serialized snapshots without touching the local store. Returns the result as
     * JSON bytes, or null when neither side carries a timestamp.
     */
    public static byte[] mergeBytes(byte[] bytesA, byte[] bytesB) {
        HashMap<String, Object> preferenceMapA;
        HashMap<String, Object> preferenceMapB;

        System.out.println("Merging bytes array.");

        Json json = new Json();
        // Null, empty or whitespace-only input becomes an empty map, which then counts as invalid
        // below because it has no timestamp.
        if (bytesA == null || bytesA.length == 0 || new String(bytesA).trim().equals("")) {
            preferenceMapA = new HashMap<>();
        } else {
            preferenceMapA = json.fromJson(HashMap.class, new String(bytesA));
        }
        if (bytesB == null || bytesB.length == 0 || new String(bytesB).trim().equals("")) {
            preferenceMapB = new HashMap<>();
        } else {
            preferenceMapB = json.fromJson(HashMap.class, new String(bytesB));
        }

        if (preferenceMapA.get(TIMESTAMP.value) == null && preferenceMapB.get(TIMESTAMP.value) == null) {
            System.out.println("Both arrays are invalid, returning null.");
            return null;
        } else if (preferenceMapA.get(TIMESTAMP.value) == null) {
            System.out.println("Byte array A is invalid, returning array B.");
            // When only one side is valid, it is re-serialized as parsed, with no merge rules
            // applied.
            return json.toJson(preferenceMapB).getBytes();
        } else if (preferenceMapB.get(TIMESTAMP.value) == null) {
            System.out.println("Byte array B is invalid, returning array A.");
            return json.toJson(preferenceMapA).getBytes();
        }

        System.out.println("Both Byte arrays are valid, returning union.");
        // bytesA is passed as mapA, so it wins equal timestamps.
        return json.toJson(mergePreferenceMapsOnSave(preferenceMapA, preferenceMapB)).getBytes();
    }

    /**
     * Meant to be called with each frame's delta. Each countdown fires only once it is strictly
     * below zero. One upload resets both, so the short and periodic timers cannot cause two
     * uploads in a row. Example: with cloud saving on and no writes, deltas of 0.016 take the
     * periodic timer below zero after about 18750 calls.
     */
    public void updateCloudSaveTimer(float delta) {
        autoSaveCountdown -= delta;
        // The short countdown runs only while a flush has armed it.
        if (userInitiatedStartCountingDown) {userInitiatedCloudSaveCountdown -= delta;}

        // While cloud saving is disabled, autoSaveCountdown keeps falling. Once more than 300 has
        // elapsed, the first call after saving is enabled uploads at once.
        if (MyGame.isCloudSavingEnabled() && (userInitiatedCloudSaveCountdown<0 || autoSaveCountdown < 0)) {
            System.out.println("Save to cloud countdown reached 0, starting cloud saving process.");
            userInitiatedStartCountingDown = false;
            userInitiatedCloudSaveCountdown = 0.5f;
            autoSaveCountdown = 300;
            // The snapshot comes from toMap, so only keys actually stored locally are sent, and a
            // store never flushed sends a map without a timestamp.
            platformServices.save(preferencesToBytes());
        }
    }

}
