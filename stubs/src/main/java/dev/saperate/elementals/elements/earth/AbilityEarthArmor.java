// Stand-in for Elementals: earth armour (put on from the block underfoot, taken off by casting again), written for this mod's calls.
package dev.saperate.elementals.elements.earth;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.items.EarthArmorItem;
import dev.saperate.elementals.items.ElementalsItems;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AbilityEarthArmor implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        NonNullList<ItemStack> armor = bender.player.getInventory().armor;
        BlockState below = bender.player.level().getBlockState(bender.player.blockPosition().below());
        if (armor.stream().anyMatch(s -> s.getItem() instanceof EarthArmorItem)) {
            removeArmorSet(armor);
        } else if (EarthElement.isBlockBendable(below, bender) && bender.reduceChi(20f)) {
            List<Supplier<EarthArmorItem>> pieces = List.of(ElementalsItems.EARTH_BOOTS, ElementalsItems.EARTH_LEGGINGS,
                    ElementalsItems.EARTH_CHESTPLATE, ElementalsItems.EARTH_HELMET);
            for (int slot = 0; slot < 4; slot++) {
                armor.set(slot, pieces.get(slot).get().getItemStack(armor.get(slot), below.getBlock(), bender.player.level()));
            }
        }
        bender.setCurrAbility(null);
    }

    @Override
    public void onRemove(Bender bender) {
    }

    /** Empties every armour slot that holds earth armour. */
    public static void removeArmorSet(NonNullList<ItemStack> armor) {
        for (int slot = 0; slot < armor.size(); slot++) {
            if (armor.get(slot).getItem() instanceof EarthArmorItem) {
                armor.set(slot, ItemStack.EMPTY);
            }
        }
    }
}
