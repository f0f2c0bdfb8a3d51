/*
 * Writes the same truncated JSON into three settings files before boot. After a reload it checks
 * that each config reports its defaults and that the text on disk is unchanged. The files are
 * written before Launcher.boot so the first load already sees them.
 */
package dev.jayden.elementalssubbending.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.jayden.elementalssubbending.comet.DayOfBlackSunConfig;
import dev.jayden.elementalssubbending.comet.SozinsCometConfig;

import java.nio.file.Files;

import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J2, J5: a settings file left malformed by hand is read as the defaults and kept as it is, for its owner to mend. */
class MalformedSettingsTest {
    private static final String[] FILES = {"avatar", "sozins-comet", "day-of-black-sun"};
    /**
     * Cut off after a key, so it cannot be parsed, though its keys are ones these files use.
     */
    private static final String MALFORMED = "{\"durationSeconds\": 90, \"avatarStateCooldownSeconds\": ";

    @Test
    void malformedFilesFallBackToDefaultsAndAreNotWrittenOver() throws Exception {
        for (String name : FILES) {
            SettingsFilesTest.write(name, MALFORMED);
        }
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);

        assertEquals(1, game.command("/subbending reload"));
        // The defaults in ticks: 600 seconds times 20, 3 days times 24,000, and 480 seconds times
        // 20.
        assertEquals(600 * 20, AvatarGameplayConfig.get().avatarStateCooldownTicks());
        assertEquals(3 * 24_000, SozinsCometConfig.get().durationTicks());
        assertEquals(480 * 20L, DayOfBlackSunConfig.get().safeDurationTicks());
        for (String name : FILES) {
            assertEquals(MALFORMED, Files.readString(SettingsFilesTest.path(name)), name);
        }
    }

    @AfterAll
    static void clean() throws Exception {
        SettingsFilesTest.clean();
    }
}
