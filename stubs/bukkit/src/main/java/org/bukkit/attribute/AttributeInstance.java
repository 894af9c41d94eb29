// Stand-in for the Bukkit API (written from the plug-in's calls): an entity's attribute (no modifiers, so value = base).
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return baseValue; }
}
