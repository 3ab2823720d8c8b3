/* Stand-in for Fabric Loader: the config dir is <gameDir>/config, the game dir set by the launcher. */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
