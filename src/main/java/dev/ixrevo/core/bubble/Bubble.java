package dev.ixrevo.core.bubble;

import dev.ixrevo.core.Trigger;

import java.util.List;

/**
 * A text bubble, pre-laid-out in platform-neutral pixel units by
 * {@link BubbleDesigner}; the platform only draws it.
 *
 * <p>Coordinates are pixels: multiply by {@link #PIXEL} (1/40 block) and
 * the bubble scale to get blocks. Origin is the pet's anchor, y grows up.
 */
public record Bubble(
        List<Rect> rects,
        List<List<Run>> lines,
        int textRgb,
        float textX,
        float textY,
        List<Keyframe> keyframes,
        int lifetime,
        Trigger.Tier tier,
        String plainText
) {

    /** A filled rectangle in pixels with its depth layer. */
    public record Rect(float x, float y, float w, float h, int argb, int layer) {
    }

    // Depth layers; each one sits LAYER_GAP further forward.
    public static final int LAYER_OUTLINE = 0;
    public static final int LAYER_FILL = 1;
    public static final int LAYER_TEXT = 2;
    /**
     * Depth is layer × LAYER_GAP: outline at 0, fill at 0.004, text at 0.008 in front.
     */
    public static final float LAYER_GAP = 0.004f;

    /** One multiplication turns pixel coordinates into blocks at 1.0 scale. */
    public static final float PIXEL = 0.025f;

    /** A styled run of glyphs: rgb null = default text colour. */
    public record Run(String text, Integer rgb, boolean bold, boolean italic) {
    }

    /** One point of the animation timeline. */
    public record Keyframe(int tick, float scale, float dx, float rise, int duration) {
    }

    /** Placement for a rect at a keyframe; lift = vertical offset in blocks. */
    public static float[] rectTransform(Rect rect, Keyframe frame, float size, float lift) {
        // Example: size 1, frame scale 1, rect x -10 w 20 h 14, dx 0 gives unit 0.025, x 0.025 ×
        // (-10 + 8) = -0.05, width factor 4, height factor 1.4. Frame scale 0 shrinks the rect to
        // nothing at lift + rise.
        float s = size * frame.scale(), unit = PIXEL * s;
        return new float[]{
                unit * (rect.x() + frame.dx() + 2 * rect.w() / 5),
                lift + frame.rise() + unit * rect.y(),
                LAYER_GAP * rect.layer(),
                s * rect.w() / 5,
                s * rect.h() / 10
        };
    }

    /** Placement for the text. */
    public float[] textTransform(Keyframe frame, float size, float lift) {
        float s = size * frame.scale(), unit = PIXEL * s;
        return new float[]{
                unit * (textX - 0.5f + frame.dx()),
                lift + frame.rise() + unit * textY,
                LAYER_TEXT * LAYER_GAP, s, s
        };
    }
}
