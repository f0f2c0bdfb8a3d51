// Stand-in for Elementals: a player's live bending state and the host's casting actions, written for this mod's calls.
package dev.saperate.elementals.data;

import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.elements.Element;
import java.util.Arrays;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class Bender {
    /** Chi comes back at this rate per tick once no ability is current and none was paid for during CHI_REGEN_DELAY ticks. */
    public static final float CHI_REGEN_PER_TICK = 0.25f;
    public static final int CHI_REGEN_DELAY = 40;

    public Player player;
    public PlayerData plrData;
    public Ability currAbility;
    public Object abilityData;
    /** Host counters: how often the client would have been told of elements and chi. */
    public int elementSyncs;
    public int chiSyncs;
    private int ticksSinceChiUse;

    public Bender(Player player, PlayerData plrData) {
        this.player = player;
        this.plrData = plrData;
    }

    public static Bender getBender(ServerPlayer player) {
        StateDataSaverAndLoader state = StateDataSaverAndLoader.getServerState(player.getServer());
        Bender bender = state.benders.computeIfAbsent(player.getUUID(), id -> new Bender(player, state.getPlayerData(id)));
        bender.player = player;
        return bender;
    }

    /** The active element, or null when the player has none. */
    public Element getElement() {
        if (plrData.elements.isEmpty()) {
            return null;
        }
        return plrData.elements.get(Math.floorMod(plrData.activeElementIndex, plrData.elements.size()));
    }

    public boolean hasElement(Element element) {
        return plrData.elements.contains(element);
    }

    public boolean addElement(Element element, boolean sync) {
        if (element == null || hasElement(element)) {
            return false;
        }
        plrData.elements.add(element);
        if (plrData.elements.size() == 1) {
            plrData.activeElementIndex = 0;
        }
        if (sync) {
            syncElements();
        }
        return true;
    }

    public void removeElement(Element element, boolean sync) {
        Element active = getElement();
        if (!plrData.elements.remove(element)) {
            return;
        }
        if (currAbility != null && element.getAbilities().contains(currAbility)) {
            currAbility.onRemove(this);
            currAbility = null;
        }
        for (int slot = 0; slot < PlayerData.SLOTS; slot++) {
            if (element.getAbilities().contains(plrData.boundAbilities[slot])) {
                plrData.boundAbilities[slot] = null;
            }
        }
        int index = plrData.elements.indexOf(active);
        plrData.activeElementIndex = Math.max(index, 0);
        if (sync) {
            syncElements();
        }
    }

    /** Binds the active element's bindable abilities to the slots in order. */
    public void bindDefaultAbilities() {
        Element element = getElement();
        for (int slot = 0; slot < PlayerData.SLOTS; slot++) {
            plrData.boundAbilities[slot] = element == null ? null : element.getBindableAbility(slot);
        }
    }

    public void bindAbility(Ability ability, int slot) {
        plrData.boundAbilities[slot] = ability;
    }

    public void clearBindings() {
        Arrays.fill(plrData.boundAbilities, null);
    }

    public void syncElements() {
        elementSyncs++;
    }

    public void syncChi() {
        chiSyncs++;
    }

    /** Pays chi; false (and nothing paid) when short, with the host's action-bar line. */
    public boolean reduceChi(float amount) {
        if (plrData.chi < amount) {
            player.displayClientMessage(Component.literal("Not enough chi."), true);
            return false;
        }
        plrData.chi -= amount;
        ticksSinceChiUse = 0;
        syncChi();
        return true;
    }

    public void setCurrAbility(Ability ability) {
        currAbility = ability;
    }

    /** Host: the player casts the ability bound to a slot (another current ability is removed first). */
    public boolean castAbility(int slot) {
        Ability ability = slot >= 0 && slot < PlayerData.SLOTS ? plrData.boundAbilities[slot] : null;
        if (ability == null) {
            return false;
        }
        if (currAbility != null && currAbility != ability) {
            currAbility.onRemove(this);
        }
        setCurrAbility(ability);
        ability.onCall(this, player.level().getGameTime());
        return true;
    }

    /** Host: a left click, handed to the current ability. */
    public void leftClick(boolean isHold) {
        if (currAbility != null) {
            currAbility.onLeftClick(this, isHold);
        }
    }

    /** Host: a right click, handed to the current ability. */
    public void rightClick(boolean isHold) {
        if (currAbility != null) {
            currAbility.onRightClick(this, isHold);
        }
    }

    /** Host: one server tick: the current ability ticks, or chi comes back. */
    public void tick() {
        ticksSinceChiUse++;
        if (currAbility != null) {
            currAbility.onTick(this);
            return;
        }
        float max = ElementalConfig.get().MAX_CHI;
        if (ticksSinceChiUse > CHI_REGEN_DELAY && plrData.chi < max) {
            plrData.chi = Math.min(max, plrData.chi + CHI_REGEN_PER_TICK);
        }
    }

    /** Host: ticks the Bender of every online player; registered on END_SERVER_TICK by Elementals.onInitialize. */
    public static void tickAll(MinecraftServer server) {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            getBender(player).tick();
        }
    }
}
