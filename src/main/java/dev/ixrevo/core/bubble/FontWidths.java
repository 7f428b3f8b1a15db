/*
 * Looks up a glyph's advance in pixels from range lines read once from a classpath resource, with
 * fixed fallbacks for anything not covered. load fills three parallel arrays in file order, and
 * advance binary-searches them on every call after triggering load.
 */
package dev.ixrevo.core.bubble;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Font advance widths, loaded from {@code ixrevo/font_widths.txt}
 * as ranges of {@code first last width} (hex, hex, decimal).
 */
public final class FontWidths {

    /**
     * Parallel arrays indexed by range (start, end and width); they stay empty until a load
     * succeeds.
     */
    private static int[] firsts = new int[0];
    private static int[] lasts = new int[0];
    private static byte[] widths = new byte[0];
    private static boolean loaded;

    private FontWidths() {
    }

    private static synchronized void load() {
        if (loaded) return;
        // The flag is set before reading, so a missing or unreadable resource is tried only once
        // and the empty arrays remain.
        loaded = true;
        List<int[]> runs = new ArrayList<>();
        try (InputStream in = FontWidths.class.getClassLoader().getResourceAsStream("ixrevo/font_widths.txt")) {
            if (in == null) return;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.charAt(0) == '#') continue;
                String[] parts = line.split(" ");
                runs.add(new int[]{Integer.parseInt(parts[0], 16),
                        Integer.parseInt(parts[1], 16), Integer.parseInt(parts[2])});
            }
        } catch (IOException | RuntimeException e) {
            return; // keep the fallback widths on a missing or broken table
        }
        firsts = new int[runs.size()];
        lasts = new int[runs.size()];
        widths = new byte[runs.size()];
        for (int i = 0; i < runs.size(); i++) {
            firsts[i] = runs.get(i)[0];
            lasts[i] = runs.get(i)[1];
            widths[i] = (byte) runs.get(i)[2];
        }
    }

    /** Advance of one code point, +1 when bold; unlisted code points get 6, or 9 from U+2E80 on. */
    public static int advance(int codePoint, boolean bold) {
        load();
        // The binary search assumes the ranges are ascending and non-overlapping; a code point
        // outside every range gets 9 from U+2E80 up, and 6 below that.
        int lo = 0, hi = firsts.length - 1, width = codePoint >= 0x2E80 ? 9 : 6;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (codePoint < firsts[mid]) hi = mid - 1;
            else if (codePoint > lasts[mid]) lo = mid + 1;
            else { width = widths[mid]; break; }
        }
        // Zero-width glyphs stay at 0 even in bold.
        return width + (bold && width > 0 ? 1 : 0);
    }
}
