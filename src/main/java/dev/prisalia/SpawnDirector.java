/*
 * Spawns and removes tagged entities around players on the server tick, using the config from
 * ConfigManager.get() each tick. Every intervalTicks, cycle runs per non-spectator player: it
 * counts tagged entities near them, tries random positions from randomPos, keeps rules that pass
 * matches and their per-rule cap, chooses one by weight and spawns a group through
 * CnpcBridge.spawn. Every 600 ticks despawn discards tagged entities that no player is near. Rules
 * are tied to entities through a tag built from CnpcBridge.TAG and the rule id, which ruleOf reads
 * back.
 */
package dev.prisalia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = PrisaLia.MODID)
public class SpawnDirector {

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post e) {
        SpawnConfig c = ConfigManager.get();
        // A disabled config or an empty rule list also skips the despawn pass.
        if (!c.enabled || c.rules.isEmpty()) return;
        MinecraftServer s = e.getServer();
        int t = s.getTickCount();
        // Driven by the server tick count, so interval 200 fires at ticks 0, 200, 400 and so on.
        if (t % c.intervalTicks == 0)
            for (ServerPlayer p : s.getPlayerList().getPlayers())
                if (!p.isSpectator()) cycle(p, c);
        if (t % 600 == 0) despawn(s, c);
    }

    private static void cycle(ServerPlayer p, SpawnConfig c) {
        ServerLevel level = p.serverLevel();
        AABB box = p.getBoundingBox().inflate(c.despawnDistance);
        // Snapshot of tagged entities within despawnDistance of the player, used for both the
        // total and the per-rule caps.
        List<Entity> near = level.getEntitiesOfClass(Entity.class, box, en -> en.getTags().contains(CnpcBridge.TAG));
        if (near.size() >= c.maxNearbyTotal) return;
        // Tries up to attemptsPerCycle positions; the first with any valid rule spawns one group
        // and ends the cycle, so each player gets at most one group per cycle.
        for (int i = 0; i < c.attemptsPerCycle; i++) {
            BlockPos pos = randomPos(level, p, c);
            if (pos == null) continue;
            List<SpawnRule> valid = new ArrayList<>();
            for (SpawnRule r : c.rules) {
                // Rules with no clone name never spawn.
                if (!r.enabled || r.cloneName.isEmpty()) continue;
                if (!matches(r, level, pos)) continue;
                String tag = CnpcBridge.TAG + ":" + r.id;
                // Per-rule cap, using the tag "prisalia:<id>". Counts come from the snapshot
                // taken before this cycle.
                if (near.stream().filter(en -> en.getTags().contains(tag)).count() >= r.maxNearby) continue;
                valid.add(r);
            }
            if (!valid.isEmpty()) { spawnGroup(level, pos, pickWeighted(valid, level.random)); return; }
        }
    }

    /**
     * Walks cumulative weights: with weights 50 and 30 the roll is 0 to 79, and roll 60 becomes
     * 10, then -20, choosing the second rule.
     */
    private static SpawnRule pickWeighted(List<SpawnRule> rules, RandomSource rnd) {
        int total = 0; for (SpawnRule r : rules) total += r.weight;
        int roll = rnd.nextInt(total);
        for (SpawnRule r : rules) { roll -= r.weight; if (roll < 0) return r; }
        return rules.get(0);
    }

    private static void spawnGroup(ServerLevel level, BlockPos origin, SpawnRule r) {
        RandomSource rnd = level.random;
        // Group size is uniform in [minGroup, maxGroup]; 2 to 4 gives 2 + nextInt(3).
        int n = r.minGroup + rnd.nextInt(r.maxGroup - r.minGroup + 1);
        for (int i = 0; i < n; i++) {
            // The first member uses the origin, already checked; the others land within 4 blocks
            // sideways and 2 vertically and are skipped if the spot fails, so a group can come out
            // smaller.
            BlockPos p = (i == 0) ? origin : origin.offset(rnd.nextInt(9) - 4, rnd.nextInt(5) - 2, rnd.nextInt(9) - 4);
            if (i > 0 && (!isStandable(level, p) || !matches(r, level, p))) continue;
            CnpcBridge.spawn(level, p, r);
        }
    }

    private static BlockPos randomPos(ServerLevel level, ServerPlayer p, SpawnConfig c) {
        RandomSource rnd = level.random;
        double ang = rnd.nextDouble() * Math.PI * 2;
        // Picks a point in the ring between minDistance and maxDistance around the player.
        double d = c.minDistance + rnd.nextDouble() * (c.maxDistance - c.minDistance);
        int x = Mth.floor(p.getX() + Math.cos(ang) * d);
        int z = Mth.floor(p.getZ() + Math.sin(ang) * d);
        // Unloaded chunk columns yield no position.
        if (!level.hasChunkAt(new BlockPos(x, 0, z))) return null;
        // Half the time it starts at the surface heightmap, otherwise within 16 blocks of the
        // player's Y, so spots below ground can be reached too.
        int y = rnd.nextBoolean()
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)
                : p.getBlockY() + rnd.nextInt(33) - 16;
        // Keeps the start one block inside each build limit.
        y = Mth.clamp(y, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, y, z);
        // Scans down at most 24 blocks and returns the first standable spot with no player within
        // minDistance.
        for (int i = 0; i < 24 && m.getY() > level.getMinBuildHeight(); i++) {
            if (isStandable(level, m) && level.getNearestPlayer(m.getX() + 0.5, m.getY(), m.getZ() + 0.5, c.minDistance, false) == null)
                return m.immutable();
            m.move(Direction.DOWN);
        }
        return null;
    }

    /**
     * Standable means a sturdy top face below and no collision or fluid at the feet and head
     * blocks, inside the world border.
     */
    private static boolean isStandable(ServerLevel l, BlockPos pos) {
        BlockPos below = pos.below(), up = pos.above();
        return l.getBlockState(below).isFaceSturdy(l, below, Direction.UP)
                && l.getBlockState(pos).getCollisionShape(l, pos).isEmpty() && l.getFluidState(pos).isEmpty()
                && l.getBlockState(up).getCollisionShape(l, up).isEmpty() && l.getFluidState(up).isEmpty()
                && l.getWorldBorder().isWithinBounds(pos);
    }

    static boolean matches(SpawnRule r, ServerLevel l, BlockPos pos) {
        // Empty dimension, biome and floor lists accept everything; the dimension is compared as
        // its id string, such as "minecraft:the_nether".
        if (!r.dimensions.isEmpty() && !r.dimensions.contains(l.dimension().location().toString())) return false;
        if (pos.getY() < r.minY || pos.getY() > r.maxY) return false;
        Holder<Biome> b = l.getBiome(pos);
        if (!r.biomes.isEmpty() && !biomeIn(b, r.biomes)) return false;
        if (biomeIn(b, r.biomeBlacklist)) return false;
        int bl = l.getBrightness(LightLayer.BLOCK, pos), sl = l.getBrightness(LightLayer.SKY, pos);
        if (bl < r.minBlockLight || bl > r.maxBlockLight || sl < r.minSkyLight || sl > r.maxSkyLight) return false;
        // Any time value other than DAY or NIGHT sets no time condition, and a weather value
        // outside the switch sets none either.
        if (r.time.equals("DAY") && !l.isDay()) return false;
        if (r.time.equals("NIGHT") && !l.isNight()) return false;
        switch (r.weather) {
            case "CLEAR" -> { if (l.isRaining()) return false; }
            case "RAIN" -> { if (!l.isRaining()) return false; }
            case "THUNDER" -> { if (!l.isThundering()) return false; }
        }
        boolean open = l.canSeeSky(pos);
        if (r.sky.equals("OPEN") && !open) return false;
        if (r.sky.equals("COVERED") && open) return false;
        // The floor condition tests the block directly under the spawn position.
        if (!r.floorBlocks.isEmpty() && !floorIn(l.getBlockState(pos.below()), r.floorBlocks)) return false;
        return true;
    }

    /**
     * Entries starting with "#" are biome tags, others biome ids; an entry that fails to parse is
     * ignored, and an empty list gives false, so an empty blacklist blocks nothing.
     */
    private static boolean biomeIn(Holder<Biome> h, List<String> list) {
        for (String s : list) try {
            if (s.startsWith("#")) { if (h.is(TagKey.create(Registries.BIOME, ResourceLocation.parse(s.substring(1))))) return true; }
            else if (h.is(ResourceLocation.parse(s))) return true;
        } catch (Exception ignored) {}
        return false;
    }

    private static boolean floorIn(BlockState st, List<String> list) {
        // Plain entries are compared with the block's registry id string, such as
        // "minecraft:grass_block".
        String id = BuiltInRegistries.BLOCK.getKey(st.getBlock()).toString();
        for (String s : list) try {
            if (s.startsWith("#")) { if (st.is(TagKey.create(Registries.BLOCK, ResourceLocation.parse(s.substring(1))))) return true; }
            else if (id.equals(s)) return true;
        } catch (Exception ignored) {}
        return false;
    }

    private static void despawn(MinecraftServer s, SpawnConfig c) {
        for (ServerLevel l : s.getAllLevels()) {
            // Entities are collected first and discarded after the loop, not during iteration. One
            // is kept if a player is within despawnDistance or its rule has despawn off; one whose
            // rule is no longer found is removed.
            List<Entity> rm = new ArrayList<>();
            for (Entity en : l.getAllEntities()) {
                if (!en.getTags().contains(CnpcBridge.TAG)) continue;
                if (l.getNearestPlayer(en, c.despawnDistance) != null) continue;
                SpawnRule r = ruleOf(c, en);
                if (r != null && !r.despawn) continue;
                rm.add(en);
            }
            rm.forEach(Entity::discard);
        }
    }

    /**
     * Takes the first tag with the rule prefix and returns the rule with that id, or null.
     */
    private static SpawnRule ruleOf(SpawnConfig c, Entity e) {
        for (String t : e.getTags())
            if (t.startsWith(CnpcBridge.TAG + ":")) {
                // Strips the "prisalia:" prefix, so "prisalia:1a2b3c4d" gives "1a2b3c4d".
                String id = t.substring(CnpcBridge.TAG.length() + 1);
                for (SpawnRule r : c.rules) if (r.id.equals(id)) return r;
            }
        return null;
    }
}
