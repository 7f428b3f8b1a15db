// Stand-in for the Paper server API (see README): a display entity; what the plugin sets is kept
// and can be read back.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { FIXED, CENTER }

    /**
     * Unlike Bukkit's Display.Brightness, which rejects levels outside 0 to 15, this record takes
     * any int.
     */
    public record Brightness(int blockLight, int skyLight) {
    }

    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    /**
     * Null here until set; Bukkit returns the entity's current transformation.
     */
    private Transformation transformation;
    private float viewRange = 1;
    private int interpolationDelay;
    private int interpolationDuration;
    private int teleportDuration;

    public Billboard getBillboard() { return billboard; }
    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public Brightness getBrightness() { return brightness; }
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public float getViewRange() { return viewRange; }
    public void setViewRange(float viewRange) { this.viewRange = viewRange; }
    public int getInterpolationDelay() { return interpolationDelay; }
    public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    public int getInterpolationDuration() { return interpolationDuration; }
    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    public int getTeleportDuration() { return teleportDuration; }
    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }
}
