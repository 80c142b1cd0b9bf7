// Stand-in for Minecraft's server: the world folder, the one level, its players and the tick
// count. What it prints is kept in log too.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    public final List<String> log = new ArrayList<>();
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public List<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public void print(String line) {
        System.out.println(line);
        log.add(line);
    }
}
