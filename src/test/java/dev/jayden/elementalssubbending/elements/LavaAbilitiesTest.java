/*
 * Covers the Lava element: four cast abilities on slots 0 to 3, the passive that cools lava under
 * a lavabender, and the Lava roll on completing the Earth skill tree. Most tests start from
 * ElementTestGame.bender and read the shared game field. The Earth-tree test boots its own game
 * and assigns that field itself. A settings file with earthMasteryLavaChance 0 is written before
 * the tests run and deleted after all of them, so the roll starts at chance 0 unless code raises
 * it.
 */
package dev.jayden.elementalssubbending.elements;

import static dev.jayden.elementalssubbending.elements.ElementTestGame.bender;
import static dev.jayden.elementalssubbending.elements.ElementTestGame.game;
import static dev.jayden.elementalssubbending.elements.ElementTestGame.turtle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.config.SubbendingGameplayConfig;
import dev.jayden.elementalssubbending.entity.LavaShurikenVisualEntity;
import dev.saperate.elementals.Elementals;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.entities.earth.EarthBlockEntity;
import dev.saperate.elementals.items.EarthArmorItem;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J12-J17: the Lava abilities, the lava-step passive and the one Lava roll after the Earth tree. */
class LavaAbilitiesTest {
    @BeforeAll
    static void noLavaRollAtFirst() throws Exception {
        // Written before any test boots a game; the directory is created first in case it does not
        // exist.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/elementalssubbending-gameplay.json"), "{\"earthMasteryLavaChance\": 0.0}");
    }

    @AfterAll
    static void leaveNoSettings() throws Exception {
        // Removes the file so later test classes find no such settings; Files.delete throws if the
        // file is already gone.
        Files.delete(Path.of("config/elementalssubbending-gameplay.json"));
    }

    @Test
    void lavaFlowTurnsTheGroundAheadToLava() {
        Bender bender = bender("Lava", "lavaFlow", "lavaFlowDurationI");
        assertTrue(bender.castAbility(0));
        // lavaFlow on slot 0 costs 16 chi.
        assertEquals(84f, bender.plrData.chi);
        // After 12 ticks the ground layer at y 63 is lava in a strip three wide (x -1 to 1) and
        // six long (z 1 to 6). The block at z 7 ahead and the block at x 2 to the side are still
        // grass.
        game.tick(12);
        for (int z = 1; z <= 6; z++) {
            for (int x = -1; x <= 1; x++) {
                assertTrue(game.level().getBlockState(new BlockPos(x, 63, z)).is(Blocks.LAVA), x + "," + z);
            }
        }
        assertTrue(game.level().getBlockState(new BlockPos(0, 63, 7)).is(Blocks.GRASS_BLOCK));
        assertTrue(game.level().getBlockState(new BlockPos(2, 63, 3)).is(Blocks.GRASS_BLOCK));
        assertNull(bender.currAbility);
    }
    @Test
    void lavaSpikesRiseAheadAndBurnWhatTheyTouch() {
        Bender bender = bender("Lava", "lavaSpike", "lavaSpikePowerI");
        LivingEntity target = turtle(0.5, 64, 3.5);
        // With 100 health the damage reads directly as 100 minus the remaining health.
        target.setAttributeValue(Attributes.MAX_HEALTH, 100.0);
        target.setHealth(100f);
        assertTrue(bender.castAbility(1));
        assertEquals(80f, bender.plrData.chi);
        // Each spike is an EarthBlockEntity, and at least five must rise on the cast itself.
        long spikes = game.level().getAllEntities().stream().filter(e -> e instanceof EarthBlockEntity).count();
        assertTrue(spikes >= 5, "spikes " + spikes);
        game.tick();
        float taken = 100f - target.getHealth();
        // Several spikes may touch the turtle in the same tick, but only one hit of 6 lands,
        // together with 120 ticks of fire.
        assertEquals(6f, taken, "the spikes touching it in one tick deal one hit of 6");
        assertEquals(120, target.getRemainingFireTicks());
        // Within 60 more ticks every spike entity is gone.
        game.tick(60);
        assertTrue(game.level().getAllEntities().stream().noneMatch(e -> e instanceof EarthBlockEntity));
    }
    @Test
    void magmaArmorGuardsTheBenderAndSetsMeleeAttackersOnFire() {
        Bender bender = bender("Lava", "magmaArmor", "magmaArmorHeatI");
        ServerPlayer player = game.player();
        ServerPlayer attacker = game.server().joinPlayer("Other");
        // The attacker stands 2 blocks south facing north at yaw 180, close enough for its melee
        // hit to land.
        attacker.moveTo(0.5, 64, 2.5, 180f, 0f);
        game.tick(2);
        assertTrue(bender.castAbility(2));
        // Magma armor costs 24 chi.
        assertEquals(76f, bender.plrData.chi);
        assertTrue(player.getInventory().armor.stream().allMatch(stack -> stack.getItem() instanceof EarthArmorItem));
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE) && player.hasEffect(MobEffects.DAMAGE_BOOST));
        // A melee hit on the armored bender sets the attacker alight for 120 ticks, and the bender
        // drops from 20 to 19.2 health, a loss of 0.8.
        attacker.attack(player);
        assertEquals(120, attacker.getRemainingFireTicks());
        assertEquals(19.2f, player.getHealth(), 1e-4);

        // Casting slot 2 again takes the armor off, empties the armor slots and removes fire
        // resistance. The attacker's fire is put out first, so the second hit shows that no new
        // fire is set.
        assertTrue(bender.castAbility(2));
        assertTrue(player.getInventory().armor.stream().allMatch(stack -> stack.isEmpty()));
        assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        attacker.extinguishFire();
        attacker.attack(player);
        assertEquals(0, attacker.getRemainingFireTicks());
    }
    @Test
    void lavaShurikenFormsIsReleasedLaunchedHitsOrIsCancelled() {
        Bender bender = bender("Lava", "lavaShuriken");
        ServerPlayer player = game.player();
        // The stone at y 65, z 3 ahead of the bender becomes air on the cast. The stone at y 64, z
        // 12 gives the target at y 65 something to stand on.
        game.level().setBlock(new BlockPos(0, 65, 3), Blocks.STONE.defaultBlockState(), 3);
        game.level().setBlock(new BlockPos(0, 64, 12), Blocks.STONE.defaultBlockState(), 3);
        LivingEntity target = turtle(0.5, 65, 12.5);
        assertTrue(bender.castAbility(3));
        assertTrue(game.level().getBlockState(new BlockPos(0, 65, 3)).isAir());
        // The shuriken costs 28 chi.
        assertEquals(72f, bender.plrData.chi);
        assertTrue(last(player).contains("Lava Shuriken formed."));
        assertEquals(1, shurikens());
        // Shift is held from the start. The shuriken is not released after 5 ticks, but is
        // released after 20 ticks in all.
        player.setShiftKeyDown(true);
        game.tick(5);
        assertTrue(last(player).contains("formed."), "not released while it forms");
        // A left click before release is refused with a hint.
        bender.leftClick(false);
        assertEquals("[actionbar] Press Shift to release the Lava Shuriken first.", last(player));
        game.tick(15);
        assertEquals("[actionbar] Lava Shuriken released. Aim at a target and left-click to launch.", last(player));
        // Chi drops below 72 while the released shuriken is held.
        assertTrue(bender.plrData.chi < 72f, "holding drains chi");
        bender.leftClick(false);
        // Throwing ends the ability, so currAbility is cleared.
        assertEquals("[actionbar] Lava Shuriken thrown. Chi regeneration resumed.", last(player));
        assertNull(bender.currAbility);
        // Ticks until the turtle is first hurt, at most 15 times, so the exact flight time does
        // not matter.
        for (int i = 0; i < 15 && target.getHealth() == 30f; i++) game.tick();
        // 30 - 7 = 23. The hit deals 7, sets more than 100 ticks of fire and pushes the turtle on
        // along +z.
        assertEquals(23f, target.getHealth());
        assertTrue(target.getRemainingFireTicks() > 100);
        assertTrue(target.getDeltaMovement().z > 0.3);

        // A second cast brings the live shuriken count to 2; a right click cancels it, which
        // removes it and clears the current ability.
        assertTrue(bender.castAbility(3));
        assertEquals(2, shurikens());
        bender.rightClick(false);
        assertNull(bender.currAbility);
        assertEquals(1, shurikens());
    }

    @Test
    void lavaShurikenStopsAtAWallItMayNotCut() {
        Bender bender = bender("Lava", "lavaShuriken");
        // With the bending-griefing rule off, the shuriken may not cut blocks, so the stone wall
        // at z 7, five wide and four high, lies in its way.
        game.level().getGameRules().getRule(Elementals.BENDING_GRIEFING).set(false, game.server());
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 64, 7), new BlockPos(2, 67, 7))) {
            game.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        game.level().setBlock(new BlockPos(0, 64, 12), Blocks.STONE.defaultBlockState(), 3);
        LivingEntity target = turtle(0.5, 65, 12.5);
        assertTrue(bender.castAbility(3));
        game.player().setShiftKeyDown(true);
        game.tick(20);
        bender.leftClick(false);
        assertEquals("[actionbar] Lava Shuriken thrown. Chi regeneration resumed.", last(game.player()));
        // After 30 ticks the target is still at 30 health and the wall block in the line of flight
        // is still stone.
        game.tick(30);
        assertEquals(30f, target.getHealth(), "the wall stops it");
        assertTrue(game.level().getBlockState(new BlockPos(0, 65, 7)).is(Blocks.STONE));
    }

    /**
     * Counts shuriken visuals that have not yet been removed from the level.
     */
    private static long shurikens() {
        return game.level().getAllEntities().stream().filter(e -> e instanceof LavaShurikenVisualEntity && !e.isRemoved()).count();
    }

    private static String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }
    @Test
    void lavaUnderfootCoolsToObsidianForThreeSeconds() {
        // Only Dev holds Lava; Other stands on lava 8 blocks away to show that the cooling follows
        // the element.
        bender("Lava");
        ServerPlayer other = game.server().joinPlayer("Other");
        other.moveTo(8.5, 64, 8.5, 0f, 0f);
        BlockPos underBender = new BlockPos(0, 63, 0);
        BlockPos underOther = new BlockPos(8, 63, 8);
        game.level().setBlock(underBender, Blocks.LAVA.defaultBlockState(), 3);
        game.level().setBlock(underOther, Blocks.LAVA.defaultBlockState(), 3);
        // One tick turns the lava under the Lava bender into obsidian.
        game.tick();
        assertTrue(game.level().getBlockState(underBender).is(Blocks.OBSIDIAN));
        assertTrue(game.level().getBlockState(underOther).is(Blocks.LAVA), "no Lava, no cooling");
        // Dev steps 4 blocks east, off the obsidian. It holds for 59 more ticks and turns back to
        // lava on the 60th, which at 20 ticks a second is three seconds.
        game.player().moveTo(4.5, 64, 0.5, 0f, 0f);
        game.tick(59);
        assertTrue(game.level().getBlockState(underBender).is(Blocks.OBSIDIAN));
        game.tick();
        assertTrue(game.level().getBlockState(underBender).is(Blocks.LAVA));
    }
    @Test
    void completingTheEarthTreeRollsOnceForLava() {
        // Assigns the shared game field directly, so the shared helpers and game.tick act on this
        // game.
        game = Launcher.boot(Dist.DEDICATED_SERVER);
        Bender dev = earthMaster(game.player(), true);
        game.tick(20);
        // Dev completes the tree at chance 0; the later assertion shows this spends Dev's only
        // roll.
        assertFalse(dev.hasElement(Element.getElement("Lava")), "chance 0 in the settings file");

        // Raised in memory only; the settings file still says 0.
        SubbendingGameplayConfig.get().earthMasteryLavaChance = 1f;
        ServerPlayer other = game.server().joinPlayer("Other");
        // Other lacks earthSpikeRange, so the tree is incomplete and no roll happens even at
        // chance 1.
        Bender otherBender = earthMaster(other, false);
        game.tick(20);
        assertFalse(dev.hasElement(Element.getElement("Lava")), "one roll only");
        assertFalse(otherBender.hasElement(Element.getElement("Lava")), "no roll before the tree is complete");
        // Unlocking the last upgrade completes the tree. At chance 1 this grants Lava within 20
        // ticks, with a chat message.
        otherBender.plrData.unlock("earthSpikeRange");
        game.tick(20);
        assertTrue(otherBender.hasElement(Element.getElement("Lava")));
        assertEquals("[chat] Your earthbending mastery has awakened lavabending.", last(other));
    }

    /**
     * Adds Earth and unlocks four Earth upgrades, plus earthSpikeRange when complete is true;
     * these five are what the test treats as the whole tree.
     */
    private static Bender earthMaster(ServerPlayer player, boolean complete) {
        Bender bender = Bender.getBender(player);
        bender.addElement(Element.getElement("Earth"), true);
        for (String upgrade : new String[]{"earthBlock", "earthBlockThrow", "earthArmor", "earthSpike"}) bender.plrData.unlock(upgrade);
        if (complete) bender.plrData.unlock("earthSpikeRange");
        return bender;
    }
}
