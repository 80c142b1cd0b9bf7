// Stand-in for Minecraft's entity: a name, a position in its level and tags.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

public class Entity {
    protected final ServerLevel level;
    private final String name;
    private final Set<String> tags = new LinkedHashSet<>();
    private double x, y, z;

    public Entity(ServerLevel level, String name, double x, double y, double z) {
        this.level = level;
        this.name = name;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockY() {
        return Mth.floor(y);
    }

    public AABB getBoundingBox() {
        // Every entity gets a player-sized 0.6 by 1.8 box here; Minecraft sizes it by entity type.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    /** Takes it out of its level. */
    public void discard() {
        level.removeEntity(this);
    }

    @Override
    public String toString() {
        return name + " " + tags + " en (" + Mth.floor(x) + ", " + getBlockY() + ", " + Mth.floor(z) + ")";
    }
}
