package dev.jayden.elementalssubbending.mixin;

import dev.jayden.elementalssubbending.entity.LionTurtleEntity;
import dev.jayden.elementalssubbending.entity.LionTurtleHabitatManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Entity.class)
public abstract class EntityLionTurtleShellCollisionMixin {
    // A moving lion turtle's stored shell blocks collide like blocks with the movement of other entities, within the
    // reach the turtle carries passengers in (supportShellPassengers); not while that carry itself moves them.
    @Redirect(method = "collide", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getEntityCollisions(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"),
            remap = false)
    private List<VoxelShape> elementalssubbending$addShellCollisions(Level level, Entity entity, AABB query) {
        List<VoxelShape> collisions = level.getEntityCollisions(entity, query);
        if (LionTurtleHabitatManager.isApplyingPlatformCarry()) {
            return collisions;
        }
        List<VoxelShape> withShells = new ArrayList<>(collisions);
        for (LionTurtleEntity turtle : level.getEntitiesOfClass(LionTurtleEntity.class, query.inflate(32.0, 48.0, 38.0), turtle -> turtle != entity)) {
            for (AABB box : turtle.getShellCollisionBoxes(query)) {
                withShells.add(Shapes.create(box));
            }
        }
        return withShells;
    }
}
