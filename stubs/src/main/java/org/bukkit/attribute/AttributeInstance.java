// Stand-in for the Paper server API (see README): an entity's value of one attribute.
package org.bukkit.attribute;

public final class AttributeInstance {
    private double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() { return value; }
    public void setBaseValue(double value) { this.value = value; }
}
