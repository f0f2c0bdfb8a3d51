// Stand-in for Minecraft: DamageSources, the damage types of the game and sources made from them, written for this mod's calls.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static final DamageType IN_FIRE = new DamageType("inFire", Set.of(DamageTypeTags.IS_FIRE));
    public static final DamageType ON_FIRE = new DamageType("onFire", Set.of(DamageTypeTags.IS_FIRE));
    public static final DamageType LAVA = new DamageType("lava", Set.of(DamageTypeTags.IS_FIRE));
    public static final DamageType FIREBALL = new DamageType("fireball", Set.of(DamageTypeTags.IS_FIRE));
    /**
     * Carries no tags, while in the game the explosion types are in the is_explosion tag, so is()
     * answers false here where the game matches.
     */
    public static final DamageType EXPLOSION = new DamageType("explosion", Set.of());
    public static final DamageType PLAYER_EXPLOSION = new DamageType("explosion.player", Set.of());
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType FALLING_BLOCK = new DamageType("fallingBlock", Set.of());
    public static final DamageType GENERIC = new DamageType("generic", Set.of());
    public static final DamageType GENERIC_KILL = new DamageType("genericKill", Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY));

    public DamageSource inFire() {
        return new DamageSource(IN_FIRE);
    }

    public DamageSource onFire() {
        return new DamageSource(ON_FIRE);
    }

    public DamageSource lava() {
        return new DamageSource(LAVA);
    }

    public DamageSource fallingBlock(Entity block) {
        return new DamageSource(FALLING_BLOCK, block);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC);
    }

    public DamageSource genericKill() {
        return new DamageSource(GENERIC_KILL);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player);
    }

    public DamageSource fireball(Entity fireball, Entity owner) {
        // With no owner, the game uses the unattributed fireball type and the fireball alone; here
        // it stays "fireball", with the fireball as the causing entity.
        return new DamageSource(FIREBALL, fireball, owner == null ? fireball : owner);
    }

    /** As in the game: with both a direct and a causing entity the type is "explosion.player", else "explosion". */
    public DamageSource explosion(Entity direct, Entity causing) {
        return new DamageSource(direct != null && causing != null ? PLAYER_EXPLOSION : EXPLOSION, direct, causing);
    }
}
