// Stand-in for the Bukkit API (written from the plug-in's calls): an online player. What the player receives goes to the server's output:
// "[NAME] chat: text", "[NAME] title: title | subtitle", "[NAME] actionbar: text" (only when it changes).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.permissions.Permission;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final Spigot spigot = new Spigot();
    private boolean op, sneaking, sprinting, flying, allowFlight, online = true;
    private int foodLevel = 20;
    private float saturation = 5;
    private String lastActionBar;

    /** Made by the server when a player joins (offline-mode UUID from the name). */
    public Player(String name, Location location) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override public String getName() { return name; }
    public String getDisplayName() { return name; }

    @Override public void sendMessage(String message) {
        for (String line : (message == null ? "" : message).split("\n", -1)) print("chat: " + line);
    }

    @Override public void sendMessage(String... messages) {
        for (String m : messages) sendMessage(m);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("title: " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    private void print(String what) { getServer().print("[" + name + "] " + what); }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(BaseComponent... components) { sendMessage(ChatMessageType.CHAT, components); }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (position != ChatMessageType.ACTION_BAR) {
                Player.this.sendMessage(text);
            } else if (!text.equals(lastActionBar)) {
                lastActionBar = text;
                print("actionbar: " + text);
            }
        }
    }

    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }

    /** Ops have every permission; others what the plug-ins declare as default for them. */
    @Override public boolean hasPermission(String name) {
        // Ops pass every check here, even for permissions whose default is FALSE or NOT_OP; Bukkit
        // evaluates the default against the op flag.
        if (op) return true;
        Permission perm = Bukkit.getPluginManager().getPermission(name);
        return perm != null && perm.getDefault().getValue(false);
    }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneak) { sneaking = sneak; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int value) { foodLevel = value; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float value) { saturation = value; }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean flight) {
        if (!flight) flying = false;
        allowFlight = flight;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    public boolean isOnline() { return online; }

    /** A player who left is no longer valid. */
    @Override public boolean isValid() { return online && super.isValid(); }

    /** The server marks a player offline when they leave. */
    public void setOnline(boolean online) { this.online = online; }

    /**
     * Does nothing in this stub, whereas in Bukkit the player hears the sound.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    @Override public double getEyeHeight() { return (sneaking ? 1.27 : 1.62) * getScale(); }

    /** Fires PlayerTeleportEvent; a listener may cancel it or change the destination. */
    @Override public boolean teleport(Location to, TeleportCause cause) {
        if (isDead() || !online) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        moveTo(event.getTo());
        return true;
    }

    /** Fires PlayerDeathEvent, then respawns at once at the world spawn as a fresh body. */
    @Override protected void die() {
        dead = true;
        PlayerDeathEvent event = new PlayerDeathEvent(this, new java.util.ArrayList<>(), 0, name + " died");
        Bukkit.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null) getServer().broadcastMessage(event.getDeathMessage());
        closeInventory();
        resetAttributes();
        clearEffects();
        setVelocity(new org.bukkit.util.Vector(0, 0, 0));
        foodLevel = 20;
        saturation = 5;
        setHealth(getMaxHealth());
        moveTo(getWorld().getSpawnLocation());
        dead = false;
    }
}
