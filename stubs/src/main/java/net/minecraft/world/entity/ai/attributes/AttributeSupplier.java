// Stand-in for Minecraft: AttributeSupplier, the base attribute values of an entity type, written for this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    private AttributeSupplier(Map<Holder<Attribute>, Double> values) {
        this.values = Map.copyOf(values);
    }

    /** The base value, or the attribute's default when the supplier does not list it. */
    public double getBaseValue(Holder<Attribute> attribute) {
        // Minecraft throws for an unlisted attribute; this stub returns the default instead.
        Double value = values.get(attribute);
        return value != null ? value : attribute.value().getDefaultValue();
    }

    public Map<Holder<Attribute>, Double> values() {
        return values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(values);
        }
    }
}
