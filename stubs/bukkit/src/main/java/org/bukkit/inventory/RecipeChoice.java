// Stand-in for the Bukkit API (written from the plug-in's calls): what may fill one recipe slot.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {

    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) { this(List.of(choices)); }

        public MaterialChoice(List<Material> choices) {
            if (choices.isEmpty()) throw new IllegalArgumentException("Must have at least one choice");
            for (Material m : choices)
                if (m.isAir()) throw new IllegalArgumentException("Cannot have empty/air choice");
            this.choices = List.copyOf(choices);
        }

        @Override public boolean test(ItemStack item) { return item != null && choices.contains(item.getType()); }
        @Override public String toString() { return choices.toString(); }
    }
}
