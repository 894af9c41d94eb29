// Stand-in for the shaded armour-equip library (a small working replacement, shaded into the plug-in jar):
// works out from an inventory click, before it is applied, whether it changes a worn armour piece (from
// the clicked item, the cursor or the hotbar item) and fires one ArmorEquipEvent for that piece.
package divi.powerTrims.shaded.armorequipevent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

final class ArmorListener implements Listener {
    private static final String[] SUFFIXES = {"_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS"};

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ClickType click = event.getClick();
        ItemStack current = event.getCurrentItem();
        if (event.getSlotType() == InventoryType.SlotType.ARMOR) {
            // What the armour slot holds once the click is applied.
            ItemStack after;
            if (click == ClickType.NUMBER_KEY) after = player.getInventory().getItem(event.getHotbarButton());
            else if (click.isShiftClick() || click == ClickType.DROP || click == ClickType.CONTROL_DROP) after = null;
            else if (click == ClickType.LEFT || click == ClickType.RIGHT) after = event.getCursor();
            else return;
            int before = piece(current), now = piece(after);
            if (before < 0 && now < 0) return;
            // An item of another kind does not go into the slot.
            if ((!isAir(after) && now < 0) || (before >= 0 && now >= 0 && before != now)) return;
            if (before >= 0 && now >= 0 && current.equals(after)) return;
        } else if (click.isShiftClick() && event.getSlotType() != InventoryType.SlotType.RESULT
                && event.getInventory().getType() == InventoryType.CRAFTING) {
            // Shift-click in the player's own inventory puts armour on when its slot is empty.
            int kind = piece(current);
            if (kind < 0) return;
            for (ItemStack worn : player.getInventory().getArmorContents()) if (piece(worn) == kind) return;
        } else {
            return;
        }
        ArmorEquipEvent equip = new ArmorEquipEvent(player);
        Bukkit.getPluginManager().callEvent(equip);
        if (equip.isCancelled()) event.setCancelled(true);
    }

    private static boolean isAir(ItemStack item) { return item == null || item.getType().isAir(); }

    /** 0 helmet .. 3 boots, or -1 for air and non-armour. */
    private static int piece(ItemStack item) {
        if (isAir(item)) return -1;
        String name = item.getType().name();
        for (int i = 0; i < SUFFIXES.length; i++) if (name.endsWith(SUFFIXES[i])) return i;
        return -1;
    }
}
