// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public class Mth {
    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
