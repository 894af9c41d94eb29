// Stand-in for the Bukkit API (written from the plug-in's calls): an item's name, lore, flags and data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * This is a plain class here; in Bukkit ItemMeta is an interface that the server implements.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.flags = EnumSet.copyOf(flags);
            m.data = new PersistentDataContainer();
            data.copyTo(m.data, true);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(((ItemMeta) o).displayName, displayName)
                && Objects.equals(((ItemMeta) o).lore, lore) && ((ItemMeta) o).flags.equals(flags)
                && ((ItemMeta) o).data.equals(data);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, flags, data); }
}
