/*
 * Performs one-time setup for the whole addon: it registers the network payload types, creates the
 * five element objects, then registers every command, event hook, ability and manager, and logs a
 * line when done. Nothing is returned and no state is kept here apart from the shared logger. The
 * order matters at the start: payload types are registered before
 * AvatarStateToggleNetworking.registerServer, because Fabric requires a payload type to be known
 * before a receiver for it can be registered.
 */
package dev.jayden.elementalssubbending;

import dev.jayden.elementalssubbending.avatar.AvatarCycleEvents;
import dev.jayden.elementalssubbending.avatar.AvatarFireballTracker;
import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.jayden.elementalssubbending.avatar.AvatarStateToggleNetworking;
import dev.jayden.elementalssubbending.avatar.AvatarTimedAbilityScheduler;
import dev.jayden.elementalssubbending.avatar.EnergyBendingManager;
import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.comet.DayOfBlackSunManager;
import dev.jayden.elementalssubbending.comet.SozinsCometManager;
import dev.jayden.elementalssubbending.command.DayOfBlackSunCommand;
import dev.jayden.elementalssubbending.command.EnergyBendingCommand;
import dev.jayden.elementalssubbending.command.SozinsCometCommand;
import dev.jayden.elementalssubbending.command.SubbendingCommand;
import dev.jayden.elementalssubbending.content.MoonFruitReefManager;
import dev.jayden.elementalssubbending.elements.AvatarElement;
import dev.jayden.elementalssubbending.elements.CombustionElement;
import dev.jayden.elementalssubbending.elements.EnergyElement;
import dev.jayden.elementalssubbending.elements.LavaAffinityManager;
import dev.jayden.elementalssubbending.elements.LavaElement;
import dev.jayden.elementalssubbending.elements.PlantElement;
import dev.jayden.elementalssubbending.elements.abilities.AvatarEarthLaunchAbility;
import dev.jayden.elementalssubbending.elements.abilities.EnergyBendingAbility;
import dev.jayden.elementalssubbending.elements.abilities.LavaShurikenManager;
import dev.jayden.elementalssubbending.elements.abilities.LavaSpikeAbility;
import dev.jayden.elementalssubbending.elements.abilities.LavaStepPassive;
import dev.jayden.elementalssubbending.elements.abilities.MagmaArmorAbility;
import dev.jayden.elementalssubbending.entity.LionTurtleHabitatManager;
import dev.jayden.elementalssubbending.entity.LionTurtleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the shared mod id and logger; onInitialize must run once at startup before anything that
 * relies on the registered commands, events or payloads.
 */
public class ElementalsSubbending {
    /**
     * Also used as the logger name, so log lines from every class that uses LOGGER carry this id.
     */
    public static final String MOD_ID = "elementalssubbending";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public void onInitialize() {
        NetworkPayloads.registerPayloadTypes();

        // Each object is created and then dropped, so nothing here keeps a reference to it; only
        // the side effects of construction are relied on.
        new CombustionElement();
        new LavaElement();
        new PlantElement();
        new AvatarElement();
        new EnergyElement();

        // Each of these calls is expected to hook its handlers once; calling onInitialize a second
        // time would register them again.
        SubbendingCommand.register();
        EnergyBendingCommand.register();
        SozinsCometCommand.register();
        DayOfBlackSunCommand.register();
        AvatarCycleEvents.register();
        AvatarFireballTracker.register();
        AvatarTimedAbilityScheduler.register();
        AvatarEarthLaunchAbility.register();
        LavaShurikenManager.register();
        LavaSpikeAbility.register();
        LavaStepPassive.register();
        LavaAffinityManager.register();
        MagmaArmorAbility.register();
        EnergyBendingAbility.register();
        LionTurtleManager.register();
        LionTurtleHabitatManager.register();
        MoonFruitReefManager.register();
        AvatarStateToggleNetworking.registerServer();
        AvatarStateManager.register();
        EnergyBendingManager.register();
        SozinsCometManager.register();
        DayOfBlackSunManager.register();

        // Reached only if every step above finished without throwing.
        LOGGER.info("Elementals Subbending loaded.");
    }
}
