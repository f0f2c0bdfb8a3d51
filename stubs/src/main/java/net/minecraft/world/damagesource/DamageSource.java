// Stand-in for Minecraft: DamageSource, the type and entities behind some damage, written for this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        // directEntity is dropped here; Minecraft keeps it for getDirectEntity.
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    public DamageType type() {
        return type;
    }

    /** The entity responsible (the shooter of a projectile, the player behind an explosion). */
    public Entity getEntity() {
        return causingEntity;
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.tags().contains(tag);
    }

    public String getMsgId() {
        return type.msgId();
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
