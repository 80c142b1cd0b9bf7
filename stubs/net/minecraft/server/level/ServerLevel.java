// Stand-in for Minecraft's server level: one flat overworld, stone up to a grass surface and air
// above, one biome, no block light, no fluids; it holds its entities and prints those added or
// discarded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class ServerLevel {
    /** The first air block above the ground; the grass block lies just below it. */
    public static final int SURFACE = 64;

    public final RandomSource random = new RandomSource();
    public Biome biome = new Biome(ResourceLocation.parse("plains"), Set.of(ResourceLocation.parse("is_overworld")));
    public long dayTime;
    public boolean raining, thundering;
    private final MinecraftServer server;
    private final Map<List<Integer>, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>(), added = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<ServerLevel> dimension() {
        return new ResourceKey<>(ResourceLocation.parse("overworld"));
    }

    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    public BlockState getBlockState(BlockPos p) {
        BlockState set = blocks.get(List.of(p.getX(), p.getY(), p.getZ()));
        if (set != null) return set;
        int y = p.getY();
        if (y < getMinBuildHeight() || y >= SURFACE) return Blocks.AIR.defaultBlockState();
        return (y == SURFACE - 1 ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
    }

    public void setBlock(BlockPos p, BlockState state) {
        blocks.put(List.of(p.getX(), p.getY(), p.getZ()), state);
    }

    public FluidState getFluidState(BlockPos p) {
        return new FluidState(true);
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    /** The first Y above the highest block that is not air. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and any block but air counts; Minecraft's types differ,
        // for example in whether leaves count.
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--)
            if (getBlockState(new BlockPos(x, y, z)).getBlock() != Blocks.AIR) return y + 1;
        return getMinBuildHeight();
    }

    public boolean canSeeSky(BlockPos p) {
        return p.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ());
    }

    public int getBrightness(LightLayer layer, BlockPos p) {
        // Only sky light exists here, full at or above the top block and zero below it; Minecraft
        // spreads light from sources and through open space.
        return layer == LightLayer.SKY && canSeeSky(p) ? 15 : 0;
    }

    public Holder<Biome> getBiome(BlockPos p) {
        return biome;
    }

    /**
     * Day is dayTime modulo 24000 below 12000; Minecraft judges it by how dark the sky is.
     */
    public boolean isDay() { return dayTime % 24000 < 12000; }

    public boolean isNight() { return !isDay(); }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return thundering; }

    /** Chunks within ten chunks of a player are loaded. */
    public boolean hasChunkAt(BlockPos p) {
        return players().stream().anyMatch(pl -> Math.abs((p.getX() >> 4) - (Mth.floor(pl.getX()) >> 4)) <= 10
                && Math.abs((p.getZ() >> 4) - (Mth.floor(pl.getZ()) >> 4)) <= 10);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** The nearest player who is no spectator, within dist. */
    public ServerPlayer getNearestPlayer(double x, double y, double z, double dist, boolean creativeToo) {
        // creativeToo is ignored; in Minecraft it decides whether creative players are passed
        // over.
        return players().stream().filter(p -> !p.isSpectator())
                .filter(p -> dist < 0 || dist2(p, x, y, z) <= dist * dist)
                .min(Comparator.comparingDouble(p -> dist2(p, x, y, z))).orElse(null);
    }

    public ServerPlayer getNearestPlayer(Entity e, double dist) {
        return getNearestPlayer(e.getX(), e.getY(), e.getZ(), dist, false);
    }

    private static double dist2(Entity e, double x, double y, double z) {
        double dx = e.getX() - x, dy = e.getY() - y, dz = e.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    private List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    public boolean addFreshEntity(Entity e) {
        entities.add(e);
        added.add(e);
        return true;
    }

    public void removeEntity(Entity e) {
        if (entities.remove(e)) server.print("- " + e);
    }

    /** Prints the entities added since the last call; the host calls it after each tick, once their tags are set. */
    public void printAdded() {
        added.forEach(e -> server.print("+ " + e));
        added.clear();
    }
}
