/*
 * Final, immutable holder pairing a slot number with a list of items, a count and an active flag;
 * the fields are package-private, and the list is stored as given.
 */
package divi.powerTrims.ritual;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public final class RitualEntry {

    final int                         slot;
    final List<ItemStack> items;
    final int                         count;
    final boolean                     active;

    public RitualEntry(int slot, List<ItemStack> items, int count, boolean active) {
        this.slot    = slot;
        this.items   = items;
        this.count   = count;
        this.active  = active;
    }
}
