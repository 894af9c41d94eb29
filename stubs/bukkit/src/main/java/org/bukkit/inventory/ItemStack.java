// Stand-in for the Bukkit API (written from the plug-in's calls): a stack of one material with its meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta (a fresh one if none was set); null for air. Armour gets an ArmorMeta. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        if (meta != null) return meta.clone();
        String n = type.name();
        boolean armour = n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
        return armour ? new ArmorMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        // Always true in this stub, unlike Bukkit, which returns false when the meta cannot be
        // applied to this material.
        return true;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && Objects.equals(o.meta, meta); }

    @Override public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            if (meta != null) s.meta = meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public String toString() {
        return type + " x " + amount + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "");
    }
}
