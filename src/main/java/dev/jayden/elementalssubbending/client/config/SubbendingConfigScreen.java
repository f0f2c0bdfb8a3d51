/*
 * A client settings screen that edits three shared config singletons in place:
 * AvatarGameplayConfig, SubbendingGameplayConfig and LionTurtleConfig. Each setting handler
 * changes the object returned by get(), calls save() on the config it changed, then calls
 * updateLabels() so every caption is rebuilt from the current values. The top two rows are a minus
 * button, a value button and a plus button; clicking the value button resets that value to its
 * default. Closing the screen saves all three configs again and returns to the screen that opened
 * it.
 */
package dev.jayden.elementalssubbending.client.config;

import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;
import dev.jayden.elementalssubbending.config.LionTurtleConfig;
import dev.jayden.elementalssubbending.config.SubbendingGameplayConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SubbendingConfigScreen extends Screen {
    /**
     * Screen shown again by onClose; it may be null, since setScreen is passed it unchanged.
     */
    private final Screen parent;
    /**
     * Value buttons are kept so updateLabels can rewrite their captions; they stay null until init
     * has run, which is why updateLabels checks each one.
     */
    private Button cooldownButton;
    private Button ringSizeButton;
    private Button avatarToggleButton;
    private Button offlineReassignButton;
    private Button timedUnlocksButton;
    private Button blockDamageButton;
    private Button lavaChanceButton;
    private Button lavaMetalExclusiveButton;
    private Button turtleDropsButton;

    public SubbendingConfigScreen(Screen parent) {
        super(Component.literal("Elementals Subbending Config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // Puts the block of rows 68 pixels above the vertical middle, but never higher than y=52,
        // so it stays below the subtitle drawn at y=42. For example, a height of 240 gives
        // 120-68=52, and a height of 200 gives 32, which is raised to 52.
        int startY = Math.max(52, this.height / 2 - 68);

        // Rows are 24 pixels apart, from startY to startY+192. Each side button is 70 wide, and
        // the value button between them is 160 wide, so a row spans from centerX-155 to
        // centerX+155.
        this.addRenderableWidget(Button.builder(Component.literal("-60s"), button -> {
                    adjustCooldown(-60);
                })
                .bounds(centerX - 155, startY, 70, 20)
                .build());

        // Created with empty text; the updateLabels call at the end of init fills in the caption.
        // Clicking it sets the cooldown back to 600 seconds.
        this.cooldownButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    resetCooldown();
                })
                .bounds(centerX - 80, startY, 160, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("+60s"), button -> {
                    adjustCooldown(60);
                })
                .bounds(centerX + 85, startY, 70, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("-10%"), button -> {
                    adjustRingSize(-0.1F);
                })
                .bounds(centerX - 155, startY + 24, 70, 20)
                .build());

        this.ringSizeButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    resetRingSize();
                })
                .bounds(centerX - 80, startY + 24, 160, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("+10%"), button -> {
                    adjustRingSize(0.1F);
                })
                .bounds(centerX + 85, startY + 24, 70, 20)
                .build());

        // Single-button rows use the full 310-pixel width, matching the span of the three-button
        // rows above them.
        this.avatarToggleButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    toggleWorldHasAvatar();
                })
                .bounds(centerX - 155, startY + 48, 310, 20)
                .build());

        this.offlineReassignButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    toggleOfflineReassignment();
                })
                .bounds(centerX - 155, startY + 72, 310, 20)
                .build());

        this.timedUnlocksButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    toggleTimedUnlocks();
                })
                .bounds(centerX - 155, startY + 96, 310, 20)
                .build());

        this.blockDamageButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    toggleBlockDamage();
                })
                .bounds(centerX - 155, startY + 120, 310, 20)
                .build());

        // The lava row is split into two 150-pixel buttons with a 10-pixel gap in the middle.
        this.lavaChanceButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    cycleLavaChance();
                })
                .bounds(centerX - 155, startY + 144, 150, 20)
                .build());

        this.lavaMetalExclusiveButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    toggleLavaMetalExclusive();
                })
                .bounds(centerX + 5, startY + 144, 150, 20)
                .build());

        this.turtleDropsButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
                    toggleTurtleCollisionDrops();
                })
                .bounds(centerX - 155, startY + 168, 310, 20)
                .build());

        // Restores cooldown, ring size, the lava chance settings, lava/metal exclusivity and
        // turtle drops. It leaves the four avatar toggles (world has avatar, offline reassignment,
        // timed unlocks, block damage) as they are, then saves all three configs.
        this.addRenderableWidget(Button.builder(Component.literal("Reset Values"), button -> {
                    AvatarGameplayConfig.get().avatarStateCooldownSeconds = 600;
                    AvatarGameplayConfig.get().avatarStateRingSize = 1.0F;
                    SubbendingGameplayConfig.get().earthMasteryLavaChanceEnabled = true;
                    SubbendingGameplayConfig.get().earthMasteryLavaChance = 0.25F;
                    SubbendingGameplayConfig.get().lavaAndMetalMutuallyExclusive = true;
                    LionTurtleConfig.get().dropBrokenCollisionBlocks = false;
                    AvatarGameplayConfig.save();
                    SubbendingGameplayConfig.save();
                    LionTurtleConfig.save();
                    updateLabels();
                })
                .bounds(centerX - 155, startY + 192, 150, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("Done"), button -> {
                    onClose();
                })
                .bounds(centerX + 5, startY + 192, 150, 20)
                .build());

        // Runs after every value button exists, so all captions are filled on the first frame;
        // init runs again when the screen is rebuilt, and the captions are recomputed then.
        updateLabels();
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        this.renderBackground(context, mouseX, mouseY, delta);
        // The title is drawn at y=22 and the grey subtitle at y=42, both above the lowest startY
        // of 52.
        context.drawCenteredString(this.font, this.title, this.width / 2, 22, 0xFFFFFF);
        context.drawCenteredString(
                this.font,
                Component.literal("Avatar and progression settings"),
                this.width / 2,
                42,
                0xA0A0A0
        );
        super.render(context, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Saves all three configs even though each handler has already saved its own, so values
        // changed through any path are written on exit.
        AvatarGameplayConfig.save();
        SubbendingGameplayConfig.save();
        LionTurtleConfig.save();
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    private void adjustCooldown(int deltaSeconds) {
        var config = AvatarGameplayConfig.get();
        // Clamps at zero rather than going negative, e.g. 30s minus 60 gives 0. Values that are
        // not multiples of 60 stay off the minute grid until a reset.
        config.avatarStateCooldownSeconds = Math.max(0, config.avatarStateCooldownSeconds + deltaSeconds);
        AvatarGameplayConfig.save();
        updateLabels();
    }

    private void adjustRingSize(float delta) {
        var config = AvatarGameplayConfig.get();
        // Rounds to one decimal so that repeated float steps don't drift. For example, a sum of
        // 1.2999999 becomes round(12.999999)=13, which gives 1.3. No bound is applied here.
        config.avatarStateRingSize = Math.round((config.avatarStateRingSize + delta) * 10.0F) / 10.0F;
        AvatarGameplayConfig.save();
        updateLabels();
    }

    private void resetCooldown() {
        AvatarGameplayConfig.get().avatarStateCooldownSeconds = 600;
        AvatarGameplayConfig.save();
        updateLabels();
    }

    private void resetRingSize() {
        AvatarGameplayConfig.get().avatarStateRingSize = 1.0F;
        AvatarGameplayConfig.save();
        updateLabels();
    }

    private void toggleWorldHasAvatar() {
        var config = AvatarGameplayConfig.get();
        config.worldHasAvatar = !config.worldHasAvatar;
        AvatarGameplayConfig.save();
        updateLabels();
    }

    private void toggleOfflineReassignment() {
        var config = AvatarGameplayConfig.get();
        config.allowOfflineAvatarReassignment = !config.allowOfflineAvatarReassignment;
        AvatarGameplayConfig.save();
        updateLabels();
    }

    private void toggleTimedUnlocks() {
        var config = AvatarGameplayConfig.get();
        config.avatarCycleGrantsTimedBending = !config.avatarCycleGrantsTimedBending;
        AvatarGameplayConfig.save();
        updateLabels();
    }

    private void toggleBlockDamage() {
        var config = AvatarGameplayConfig.get();
        config.avatarAbilitiesDamageBlocks = !config.avatarAbilitiesDamageBlocks;
        AvatarGameplayConfig.save();
        updateLabels();
    }

    /**
     * Steps through OFF → 10% → 25% → 50% → 100% → OFF. It compares lavaChance(), so a stored
     * value between steps jumps to the next higher step: 0.30 becomes 0.50, for example. Turning
     * it off keeps the stored chance, and turning it back on always starts at 0.10.
     */
    private void cycleLavaChance() {
        var config = SubbendingGameplayConfig.get();
        if (!config.earthMasteryLavaChanceEnabled) {
            config.earthMasteryLavaChanceEnabled = true;
            config.earthMasteryLavaChance = 0.10F;
        } else if (config.lavaChance() < 0.25F) {
            config.earthMasteryLavaChance = 0.25F;
        } else if (config.lavaChance() < 0.50F) {
            config.earthMasteryLavaChance = 0.50F;
        } else if (config.lavaChance() < 1.00F) {
            config.earthMasteryLavaChance = 1.00F;
        } else {
            config.earthMasteryLavaChanceEnabled = false;
        }
        SubbendingGameplayConfig.save();
        updateLabels();
    }

    private void toggleLavaMetalExclusive() {
        var config = SubbendingGameplayConfig.get();
        config.lavaAndMetalMutuallyExclusive = !config.lavaAndMetalMutuallyExclusive;
        SubbendingGameplayConfig.save();
        updateLabels();
    }

    private void toggleTurtleCollisionDrops() {
        var config = LionTurtleConfig.get();
        config.dropBrokenCollisionBlocks = !config.dropBrokenCollisionBlocks;
        LionTurtleConfig.save();
        updateLabels();
    }

    private void updateLabels() {
        var config = AvatarGameplayConfig.get();
        var progression = SubbendingGameplayConfig.get();
        if (this.cooldownButton != null) {
            // The cooldown caption goes through formatSeconds, so 600 is shown as "10m".
            this.cooldownButton.setMessage(Component.literal("Cooldown: " + formatSeconds(config.avatarStateCooldownSeconds)));
        }
        if (this.ringSizeButton != null) {
            // The ring size caption uses the avatarStateRingSize() accessor and shows it as a
            // whole percent; 1.3 becomes round(130.0)=130, shown as "130%".
            this.ringSizeButton.setMessage(Component.literal(
                    "Avatar Ring Size: " + Math.round(config.avatarStateRingSize() * 100.0F) + "%"));
        }
        if (this.avatarToggleButton != null) {
            this.avatarToggleButton.setMessage(Component.literal(
                    "World Has Avatar: " + (config.worldHasAvatar ? "YES" : "NO")));
        }
        if (this.offlineReassignButton != null) {
            this.offlineReassignButton.setMessage(Component.literal(
                    "Reassign Offline Avatar: " + (config.allowOfflineAvatarReassignment ? "YES" : "NO")));
        }
        if (this.timedUnlocksButton != null) {
            this.timedUnlocksButton.setMessage(Component.literal(
                    "Timed Avatar Bending Unlocks: " + (config.avatarCycleGrantsTimedBending ? "YES" : "NO")));
        }
        if (this.blockDamageButton != null) {
            this.blockDamageButton.setMessage(Component.literal(
                    "Avatar Ability Block Damage: " + (config.avatarAbilitiesDamageBlocks ? "YES" : "NO")));
        }
        if (this.lavaChanceButton != null) {
            // Shows OFF whenever the feature is disabled, whatever chance is stored; otherwise
            // lavaChance() is shown as a percent, so 0.25 becomes "25%".
            String chance = progression.earthMasteryLavaChanceEnabled
                    ? Math.round(progression.lavaChance() * 100.0F) + "%"
                    : "OFF";
            this.lavaChanceButton.setMessage(Component.literal("Lava Chance: " + chance));
        }
        if (this.lavaMetalExclusiveButton != null) {
            this.lavaMetalExclusiveButton.setMessage(Component.literal(
                    "Lava vs Metal: " + (progression.lavaAndMetalMutuallyExclusive ? "EXCLUSIVE" : "BOTH")));
        }
        if (this.turtleDropsButton != null) {
            this.turtleDropsButton.setMessage(Component.literal(
                    "Lion Turtle Collision Drops: "
                            + (LionTurtleConfig.get().dropBrokenCollisionBlocks ? "YES" : "NO")));
        }
    }

    /**
     * Formats seconds as minutes and seconds, dropping zero parts: 45 → "45s", 600 → "10m", 90 →
     * "1m 30s". Negative input is treated as 0 and gives "0s".
     */
    private static String formatSeconds(int seconds) {
        int safe = Math.max(0, seconds);
        int minutes = safe / 60;
        int remainder = safe % 60;
        if (minutes <= 0) {
            return remainder + "s";
        }
        if (remainder == 0) {
            return minutes + "m";
        }
        return minutes + "m " + remainder + "s";
    }
}
