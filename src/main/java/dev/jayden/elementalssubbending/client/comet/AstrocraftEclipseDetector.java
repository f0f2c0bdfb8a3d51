/*
 * Watches the sun and moon disks of an optional planet-rendering mod, read by reflection, and
 * tells the server when they come close or overlap in the sky. On each Overworld tick,
 * solarEclipseSample compares the angle between the two bodies with the sum of their apparent
 * radii. tick compares that result with the previous tick's and sends an approach or contact
 * packet on a rising edge, each behind its own cooldown. Outside the Overworld, or without a
 * world, the edge state is cleared so that coming back can trigger again.
 */
package dev.jayden.elementalssubbending.client.comet;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.comet.DayOfBlackSunNetworking;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public final class AstrocraftEclipseDetector {

    /**
     * initialized records that the single lookup attempt has run; available records whether it
     * succeeded.
     */
    private static boolean initialized;
    private static boolean available;
    private static boolean wasTouching;
    private static boolean wasApproaching;
    private static int contactCooldownTicks;
    private static int approachCooldownTicks;

    private static Field rendersField;
    private static Method getDiskMethod;
    private static Method getPositionMethod;
    private static Method diskDiameterMethod;
    private static Method diskModelMethod;
    private static Method modelRendererMethod;

    private AstrocraftEclipseDetector() {}

    public static void tick(Minecraft client) {
        if (client == null || client.level == null || client.player == null
                || client.level.dimension() != Level.OVERWORLD) {
            wasTouching = false;
            wasApproaching = false;
            return;
        }

        // Cooldowns count down only on Overworld ticks with a player present.
        if (contactCooldownTicks > 0) contactCooldownTicks--;
        if (approachCooldownTicks > 0) approachCooldownTicks--;

        EclipseSample sample = solarEclipseSample();
        boolean touching = sample.touching();
        boolean approaching = sample.approaching();

        boolean sentApproach = false;
        // Approach fires when the bodies first come within ten degrees of touching, at most once
        // per 100 ticks, and only if the server accepts that packet.
        if (approaching && !wasApproaching && approachCooldownTicks == 0
                && ClientPlayNetworking.canSend(DayOfBlackSunNetworking.ASTROCRAFT_ECLIPSE_APPROACH)) {
            ClientPlayNetworking.send(new NetworkPayloads.DayOfBlackSunEclipseApproach());
            approachCooldownTicks = 100;
            sentApproach = true;
        }

        // Contact is held back in the tick that an approach went out.
        if (touching && !wasTouching && !sentApproach && contactCooldownTicks == 0
                && ClientPlayNetworking.canSend(DayOfBlackSunNetworking.ASTROCRAFT_ECLIPSE_CONTACT)) {
            ClientPlayNetworking.send(new NetworkPayloads.DayOfBlackSunEclipseContact());
            contactCooldownTicks = 200;
        }

        // Forcing false after an approach lets contact fire on the next tick if the disks still
        // overlap.
        wasTouching = touching && !sentApproach;
        wasApproaching = approaching;
    }

    /**
     * Any reflection or cast failure gives NONE, so a changed or absent renderer only turns
     * detection off.
     */
    private static EclipseSample solarEclipseSample() {
        if (!ensureInitialized()) return EclipseSample.NONE;

        try {
            Object rawRenders = rendersField.get(null);
            if (!(rawRenders instanceof List<?> renders)) {
                return EclipseSample.NONE;
            }

            RenderDisk sun = null;
            RenderDisk moon = null;
            // When several disks share a renderer type, the one with the largest apparent radius
            // is kept.
            for (Object render : renders) {
                Object disk = getDiskMethod.invoke(render);
                if (disk == null) continue;
                Object model = diskModelMethod.invoke(disk);
                if (model == null) continue;
                String renderer = String.valueOf(modelRendererMethod.invoke(model));
                RenderDisk candidate = new RenderDisk(render, disk, radiusAngle(render, disk));
                if ("SUN".equals(renderer) && (sun == null || candidate.radiusAngle() > sun.radiusAngle())) {
                    sun = candidate;
                } else if ("MOON".equals(renderer) && (moon == null || candidate.radiusAngle() > moon.radiusAngle())) {
                    moon = candidate;
                }
            }

            // A radius of zero comes from a distance that was zero or not finite.
            if (sun == null || moon == null || sun.radiusAngle() <= 0.0D || moon.radiusAngle() <= 0.0D) {
                return EclipseSample.NONE;
            }

            Vector3d sunPosition = (Vector3d) getPositionMethod.invoke(sun.render());
            Vector3d moonPosition = (Vector3d) getPositionMethod.invoke(moon.render());
            // Example: radii of 0.27 and 0.26 degrees give a contact threshold of 0.53; a
            // separation of 5 degrees is approaching but not touching, and 0.4 is both.
            double separation = Math.toDegrees(sunPosition.angle(moonPosition));
            double contactThreshold = sun.radiusAngle() + moon.radiusAngle();
            return new EclipseSample(
                    separation <= contactThreshold,
                    separation <= contactThreshold + 10.0D);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return EclipseSample.NONE;
        }
    }

    private static boolean ensureInitialized() {
        if (initialized) return available;
        // Set before the try, so a failed lookup is not retried every tick.
        initialized = true;

        try {
            Class<?> rendererClass = Class.forName("mod.lwhrvw.astrocraft.planets.PlanetRenderer");
            Class<?> renderClass = Class.forName("mod.lwhrvw.astrocraft.planets.PlanetRenderer$Render");
            Class<?> diskClass = Class.forName("mod.lwhrvw.astrocraft.planets.PlanetRenderer$Disk");
            Class<?> modelClass = Class.forName("mod.lwhrvw.astrocraft.planets.ModelManager$Model");

            rendersField = rendererClass.getDeclaredField("renders");
            getDiskMethod = renderClass.getDeclaredMethod("getDisk");
            getPositionMethod = renderClass.getDeclaredMethod("getPosition");
            diskDiameterMethod = diskClass.getDeclaredMethod("diameter");
            diskModelMethod = diskClass.getDeclaredMethod("model");
            modelRendererMethod = modelClass.getDeclaredMethod("getRenderer");

            rendersField.setAccessible(true);
            getDiskMethod.setAccessible(true);
            getPositionMethod.setAccessible(true);
            diskDiameterMethod.setAccessible(true);
            diskModelMethod.setAccessible(true);
            modelRendererMethod.setAccessible(true);
            available = true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            available = false;
        }

        return available;
    }

    /**
     * Half the diameter over the distance gives the small-angle radius in radians, converted to
     * degrees; e.g. diameter 2 at distance 200 gives 0.005 radians, about 0.29 degrees.
     */
    private static double radiusAngle(Object render, Object disk) throws ReflectiveOperationException {
        double diameter = ((Number) diskDiameterMethod.invoke(disk)).doubleValue();
        Vector3d position = (Vector3d) getPositionMethod.invoke(render);
        double distance = position.length();
        if (distance <= 0.0D || !Double.isFinite(distance)) return 0.0D;
        return Math.toDegrees(diameter * 0.5D / distance);
    }

    private record RenderDisk(Object render, Object disk, double radiusAngle) {}

    private record EclipseSample(boolean touching, boolean approaching) {
        private static final EclipseSample NONE = new EclipseSample(false, false);
    }
}
