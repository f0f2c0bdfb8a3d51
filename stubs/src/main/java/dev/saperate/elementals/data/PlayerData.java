// Stand-in for Elementals: one player's bending (elements, upgrades, chi, bound abilities), saved as NBT, written for this mod's calls.
package dev.saperate.elementals.data;

import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class PlayerData {
    public static final int SLOTS = 4;

    public ArrayList<Element> elements = new ArrayList<>();
    public HashMap<Upgrade, Boolean> upgrades = new HashMap<>();
    public int activeElementIndex;
    public float chi = ElementalConfig.get().MAX_CHI;
    /** Host: the abilities bound to the four casting slots. */
    public Ability[] boundAbilities = new Ability[SLOTS];

    public boolean canUseUpgrade(String name) {
        return Boolean.TRUE.equals(upgrades.get(new Upgrade(name, 0)));
    }

    /** Host: unlocks an upgrade of any registered element by name; false if no element has it. */
    public boolean unlock(String name) {
        Upgrade upgrade = findUpgrade(name);
        if (upgrade != null) {
            upgrades.put(upgrade, true);
        }
        return upgrade != null;
    }

    /** Host: the upgrade of that name in any registered element's tree, or null. */
    public static Upgrade findUpgrade(String name) {
        for (Element element : Element.getElementList()) {
            Upgrade upgrade = element.root.getUpgradeByNameRecursive(name);
            if (upgrade != null) {
                return upgrade;
            }
        }
        return null;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag elementList = new ListTag();
        for (Element element : elements) {
            elementList.add(StringTag.valueOf(element.getName()));
        }
        tag.put("Elements", elementList);
        CompoundTag upgradeTag = new CompoundTag();
        for (Map.Entry<Upgrade, Boolean> entry : upgrades.entrySet()) {
            upgradeTag.putBoolean(entry.getKey().name, entry.getValue());
        }
        tag.put("Upgrades", upgradeTag);
        tag.putInt("ActiveElement", activeElementIndex);
        tag.putFloat("Chi", chi);
        CompoundTag bound = new CompoundTag();
        for (int slot = 0; slot < SLOTS; slot++) {
            Element owner = boundAbilities[slot] == null ? null : Element.getElementOf(boundAbilities[slot]);
            if (owner != null) {
                bound.putString(String.valueOf(slot), owner.getName() + "#" + owner.getAbilities().indexOf(boundAbilities[slot]));
            }
        }
        tag.put("Bound", bound);
        return tag;
    }

    public static PlayerData load(CompoundTag tag) {
        PlayerData data = new PlayerData();
        ListTag elementList = tag.getList("Elements", Tag.TAG_STRING);
        for (int i = 0; i < elementList.size(); i++) {
            Element element = Element.getElement(elementList.getString(i));
            if (element != null) {
                data.elements.add(element);
            }
        }
        CompoundTag upgradeTag = tag.getCompound("Upgrades");
        for (String name : upgradeTag.getAllKeys()) {
            Upgrade upgrade = findUpgrade(name);
            data.upgrades.put(upgrade != null ? upgrade : new Upgrade(name, 0), upgradeTag.getBoolean(name));
        }
        data.activeElementIndex = tag.getInt("ActiveElement");
        data.chi = tag.contains("Chi") ? tag.getFloat("Chi") : data.chi;
        CompoundTag bound = tag.getCompound("Bound");
        for (int slot = 0; slot < SLOTS; slot++) {
            String[] ref = bound.getString(String.valueOf(slot)).split("#");
            Element owner = ref.length == 2 ? Element.getElement(ref[0]) : null;
            int index = owner == null ? -1 : Integer.parseInt(ref[1]);
            if (index >= 0 && index < owner.getAbilities().size()) {
                data.boundAbilities[slot] = owner.getAbilities().get(index);
            }
        }
        return data;
    }
}
