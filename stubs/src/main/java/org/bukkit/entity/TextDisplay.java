// Stand-in for the Paper server API (see README): a text display; what the plugin sets is kept
// and can be read back.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

public class TextDisplay extends Display {
    /**
     * Bukkit also has LEFT and RIGHT; only CENTER exists here.
     */
    public enum TextAlignment { CENTER }

    private Component text = Component.empty();
    private int lineWidth = 200;
    private Color backgroundColor;
    private TextAlignment alignment = TextAlignment.CENTER;
    private boolean defaultBackground;
    private boolean shadowed;
    private boolean seeThrough;

    public Component text() { return text; }
    public void text(Component text) { this.text = text; }
    public int getLineWidth() { return lineWidth; }
    public void setLineWidth(int width) { lineWidth = width; }
    public Color getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(Color color) { backgroundColor = color; }
    public TextAlignment getAlignment() { return alignment; }
    public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    public boolean isDefaultBackground() { return defaultBackground; }
    public void setDefaultBackground(boolean on) { defaultBackground = on; }
    public boolean isShadowed() { return shadowed; }
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    public boolean isSeeThrough() { return seeThrough; }
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
}
