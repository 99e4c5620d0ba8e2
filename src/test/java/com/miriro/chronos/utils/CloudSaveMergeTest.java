/*
 * Tests the merge and level-name helpers of Utils and GamePreferences with no screen involved.
 * states serializes PlayerLevelState objects built by level through
 * Utils.playerLevelStatesToString. prefs builds preference maps that always carry a timestamp key.
 * Merged results are parsed back and checked field by field. The cases pin the rules: level states
 * keep the later state and the smaller bests, and preference maps take the newer side, with flags
 * ORed and counters maxed. Byte merges drop an invalid side, and stepping past a pack's first or
 * last level throws.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.components.PlayerLevelState.State;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class CloudSaveMergeTest {

    private static String states(PlayerLevelState... levelStates) {
        ArrayMap<String, PlayerLevelState> map = new ArrayMap<>();
        // Keyed by file name, so a repeated name keeps only the last state passed, as ArrayMap.put
        // replaces an existing key's value.
        for (PlayerLevelState s : levelStates) map.put(s.getLevelFilename(), s);
        return Utils.playerLevelStatesToString(map);
    }

    private static PlayerLevelState level(String name, State state, int timeTravels, long time) {
        return new PlayerLevelState.Builder(name).state(state).personalBestTimeTravelCount(timeTravels).personalBestTimeToComplete(time).build();
    }

    private static HashMap<String, Object> prefs(long timestamp, Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("timestamp", timestamp);
        // Arguments are read two at a time as key then value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void levelStatesKeepTheLaterStateAndTheSmallerBests() {
        // For 1-1, COMPLETELY_SOLVED wins over PARTIALLY_SOLVED. Each best is taken on its own:
        // min(3, 2) = 2 travels and min(5000, 9000) = 5000 ms. The result therefore mixes both
        // sides. 1-2 exists on one side only and is kept, giving 2 entries.
        String merged = Utils.mergePlayerLevelStates(
                states(level("1-1", State.PARTIALLY_SOLVED, 3, 5000)),
                states(level("1-1", State.COMPLETELY_SOLVED, 2, 9000), level("1-2", State.UNSOLVED, 0, 0)));
        ArrayMap<String, PlayerLevelState> map = Utils.playerLevelStatesFromString(merged);
        assertEquals(2, map.size);
        PlayerLevelState first = map.get("1-1");
        assertEquals(State.COMPLETELY_SOLVED, first.getState());
        assertEquals(2, first.getPersonalBestTimeTravelCount());
        assertEquals(5000, first.getPersonalBestTimeToComplete());
        // A null first side merges as empty, leaving only 1-3.
        assertEquals(1, Utils.playerLevelStatesFromString(Utils.mergePlayerLevelStates(null, states(level("1-3", State.UNSOLVED, 0, 0)))).size);
    }

    @Test
    public void onLoadTheNewerSideWinsFlagsAreOredAndCountersTakeTheLarger() {
        HashMap<String, Object> local = prefs(100L, "theme", "DARK_THEME", "noAdsActivated", true,
                "timeTravelCount", 9, "userSignedOutExplicitly", true, "isShowGrid", true);
        HashMap<String, Object> cloud = prefs(200L, "theme", "LIGHT_THEME", "noAdsActivated", false,
                "timeTravelCount", 4, "userSignedOutExplicitly", false, "lastPlayedLevel", "1-9");
        // Cloud's timestamp 200 beats local's 100, so theme and timestamp come from cloud.
        // noAdsActivated is true OR false, which is true. timeTravelCount is max(9, 4) = 9.
        // userSignedOutExplicitly follows the newer side, false, so it is not ORed. isShowGrid and
        // lastPlayedLevel, each on one side only, both survive.
        Map<String, Object> merged = GamePreferences.mergePreferenceMapsOnLoad(local, cloud);
        assertEquals("LIGHT_THEME", merged.get("theme"));
        assertEquals(200L, merged.get("timestamp"));
        assertEquals(true, merged.get("noAdsActivated"));
        assertEquals(9, merged.get("timeTravelCount"));
        assertEquals(false, merged.get("userSignedOutExplicitly"));
        assertEquals(true, merged.get("isShowGrid"));
        assertEquals("1-9", merged.get("lastPlayedLevel"));
        // A tie keeps the side passed first.
        assertEquals("DARK_THEME", GamePreferences.mergePreferenceMapsOnLoad(prefs(5L, "theme", "DARK_THEME"), prefs(5L, "theme", "LIGHT_THEME")).get("theme"));
    }

    @Test
    public void mergeBytesDropsAnInvalidSideAndMergesTwoValidOnes() {
        Json json = new Json();
        byte[] older = json.toJson(prefs(100L, "theme", "DARK_THEME", "spikeDeathCount", 7, "wrongWay", true,
                "levelsUnlocked", states(level("1-1", State.COMPLETELY_SOLVED, 1, 800)))).getBytes();
        byte[] newer = json.toJson(prefs(300L, "theme", "LIGHT_THEME", "spikeDeathCount", 2, "wrongWay", false,
                "levelsUnlocked", states(level("1-2", State.PARTIALLY_SOLVED, 2, 900)))).getBytes();

        // A null first side gives null, whatever the second side holds.
        assertNull(GamePreferences.mergeBytes(null, "{}".getBytes()));
        // An invalid side is dropped and the other side comes back unchanged as bytes. This holds
        // whether the invalid side is second, as with {theme:x} here, or first, as with the empty
        // array below.
        assertArrayEquals(older, GamePreferences.mergeBytes(older, "{theme:x}".getBytes()));
        assertArrayEquals(newer, GamePreferences.mergeBytes(new byte[0], newer));

        // newer, at 300, supplies theme. spikeDeathCount still takes the larger value, 7, and
        // wrongWay ORs to true, both from older. levelsUnlocked merges 1-1 and 1-2 into 2 states.
        HashMap<String, Object> merged = json.fromJson(HashMap.class, new String(GamePreferences.mergeBytes(older, newer)));
        assertEquals("LIGHT_THEME", merged.get("theme"));
        assertEquals(7, merged.get("spikeDeathCount"));
        assertEquals(true, merged.get("wrongWay"));
        assertEquals(2, Utils.playerLevelStatesFromString((String) merged.get("levelsUnlocked")).size);
    }

    @Test
    public void levelNamesStepThroughThePackAndStopAtItsEnds() {
        assertEquals(1, Utils.getPackFromLevelFileName("1-12"));
        assertEquals(12, Utils.getLevelFromLevelFileName("1-12"));
        assertEquals("1-13", Utils.getNextLevel("1-12"));
        assertEquals("1-11", Utils.getPreviousLevel("1-12"));
        assertTrue(Utils.isFirstLevel("1-1"));
        assertFalse(Utils.isFirstLevel("1-2"));
        assertTrue(Utils.isLastLevel("1-77"));
        assertFalse(Utils.isLastLevel("1-76"));
        assertTrue(Utils.isLastTrialLevel("1-15"));
        // Past either end of the pack, these helpers throw NullPointerException rather than
        // returning a name.
        assertThrows(NullPointerException.class, () -> Utils.getNextLevel("1-77"));
        assertThrows(NullPointerException.class, () -> Utils.getPreviousLevel("1-1"));
    }
}
