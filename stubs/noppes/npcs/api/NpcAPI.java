// Stand-in for CustomNPCs' API: a saved clone (<world>/customnpcs/clones/<tab>/<name>.json) spawns
// as an NPC entity named after it; a clone that is not saved gives null.
package noppes.npcs.api;

import java.nio.file.Files;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;

import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.handler.ICloneHandler;

public class NpcAPI {
    private static final NpcAPI INSTANCE = new NpcAPI();

    public static NpcAPI Instance() {
        return INSTANCE;
    }

    public IWorld getIWorld(ServerLevel level) {
        return () -> level;
    }

    public ICloneHandler getClones() {
        return (x, y, z, tab, name, world) -> {
            ServerLevel level = world.getMCLevel();
            if (!Files.isRegularFile(level.getServer().getWorldPath(LevelResource.ROOT)
                    .resolve("customnpcs/clones/" + tab + "/" + name + ".json"))) return null;
            Entity npc = new Entity(level, name, x, y, z);
            level.addFreshEntity(npc);
            return () -> npc;
        };
    }
}
