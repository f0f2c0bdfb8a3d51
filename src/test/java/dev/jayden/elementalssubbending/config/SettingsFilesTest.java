/*
 * Seeds four of the five settings files with out-of-range or legacy values, boots a dedicated
 * server, and checks both the in-memory values and the files written back to disk. The fifth,
 * lion-turtle, is left absent to show it is created with defaults. The test ends by rewriting the
 * Avatar file and running the reload command. MalformedSettingsTest in the same package reuses the
 * static helpers path, write and clean.
 */
package dev.jayden.elementalssubbending.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jayden.elementalssubbending.comet.DayOfBlackSunConfig;
import dev.jayden.elementalssubbending.comet.SozinsCometConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J2: the settings files under config/, written with defaults when absent, read back and kept in range; J5's reload. */
class SettingsFilesTest {
    /**
     * clean deletes each of these names.
     */
    private static final String[] FILES = {"avatar", "gameplay", "lion-turtle", "sozins-comet", "day-of-black-sun"};

    @Test
    void settingsFilesAreWrittenReadBackAndKeptInRange() throws Exception {
        // Clears files left by earlier tests before the new ones are written.
        clean();
        // The removeAvatarFromWorldCompletely key read as true gives worldHasAvatar false; a ring
        // size of 9.0 is brought to 2.5 and a cooldown of -5 seconds to 0.
        write("avatar", "{\"removeAvatarFromWorldCompletely\": true, \"avatarStateRingSize\": 9.0, \"avatarStateCooldownSeconds\": -5}");
        // A chance of 4.0 is brought to 1.0 in memory and in the rewritten file.
        write("gameplay", "{\"earthMasteryLavaChance\": 4.0, \"lavaAndMetalMutuallyExclusive\": false}");
        // Frequency 0 days becomes 1 day (24,000 ticks), power 50 becomes 10, and size 0 becomes
        // 0.2.
        write("sozins-comet", "{\"frequencyDays\": 0, \"powerMultiplier\": 50.0, \"size\": 0.0}");
        // A weakness of -1 becomes 0, and a zero duration becomes 20 ticks, one second.
        write("day-of-black-sun", "{\"weaknessMultiplier\": -1.0, \"durationSeconds\": 0, \"disableFirebending\": true}");
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);

        AvatarGameplayConfig avatar = AvatarGameplayConfig.get();
        assertFalse(avatar.worldHasAvatar, "the old key is read into worldHasAvatar");
        assertEquals(2.5F, avatar.avatarStateRingSize);
        assertEquals(0, avatar.avatarStateCooldownTicks());
        // The file is rewritten under the worldHasAvatar key with the value read from the old one.
        assertFalse(read("avatar").get("worldHasAvatar").getAsBoolean());

        SubbendingGameplayConfig gameplay = SubbendingGameplayConfig.get();
        assertEquals(1.0F, gameplay.lavaChance());
        assertFalse(gameplay.lavaAndMetalMutuallyExclusive);
        assertTrue(gameplay.earthMasteryLavaChanceEnabled, "a key left out keeps its default");
        assertEquals(1.0F, read("gameplay").get("earthMasteryLavaChance").getAsFloat());

        SozinsCometConfig comet = SozinsCometConfig.get();
        assertEquals(24_000, comet.frequencyTicks());
        assertEquals(10.0F, comet.safePowerMultiplier());
        assertEquals(0.2F, comet.safeSize());
        assertEquals(1, read("sozins-comet").get("frequencyDays").getAsInt());

        DayOfBlackSunConfig blackSun = DayOfBlackSunConfig.get();
        assertTrue(blackSun.disableFirebending);
        assertEquals(0.0F, blackSun.safeWeaknessMultiplier());
        assertEquals(20L, blackSun.safeDurationTicks());

        // Absent: written with its defaults; the default bound holds the default island (2,289 blocks).
        LionTurtleConfig turtle = LionTurtleConfig.get();
        JsonObject turtleFile = read("lion-turtle");
        assertFalse(turtleFile.get("dropBrokenCollisionBlocks").getAsBoolean());
        // The bound covers at least the 2,289-block default island, and the in-memory value
        // matches the file.
        assertTrue(turtle.maxAttachedBlocks() >= 2_289);
        assertEquals(turtle.maxAttachedBlocks(), turtleFile.get("maxAttachedBlocks").getAsInt());

        // /subbending reload reads the Avatar file again.
        write("avatar", "{\"worldHasAvatar\": true, \"avatarStateCooldownSeconds\": 30}");
        assertEquals(1, game.command("/subbending reload"));
        assertTrue(AvatarGameplayConfig.get().worldHasAvatar);
        // 30 seconds read back as 600 ticks, 30 times 20.
        assertEquals(600, AvatarGameplayConfig.get().avatarStateCooldownTicks());
    }

    /** Later test classes share target/run: leave no odd settings behind. */
    @AfterAll
    static void clean() throws Exception {
        for (String name : FILES) {
            Files.deleteIfExists(path(name));
        }
    }

    static Path path(String name) {
        // For "avatar" this gives config/elementalssubbending-avatar.json, relative to the working
        // directory.
        return Path.of("config", "elementalssubbending-" + name + ".json");
    }

    static void write(String name, String json) throws Exception {
        // Creates config/ first, since the file may be written before any boot has made the
        // directory.
        Files.createDirectories(path(name).getParent());
        Files.writeString(path(name), json);
    }

    private static JsonObject read(String name) throws Exception {
        // Throws if the file is missing or is not a JSON object.
        return JsonParser.parseString(Files.readString(path(name))).getAsJsonObject();
    }
}
