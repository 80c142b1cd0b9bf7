// Stand-in for Minecraft's Direction: the two vertical ones.
package net.minecraft.core;

public enum Direction {
    UP(1), DOWN(-1);

    final int stepY;

    Direction(int stepY) {
        this.stepY = stepY;
    }
}
