// Stand-in for the server API: one world, its players, the plugin manager and the scheduler.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final World world = new World();
    private final Map<UUID, Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public String getVersion() { return "stand-in (MC: 1.21.4)"; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    /** The player with that id, or null when there is none or they are offline. */
    public Player getPlayer(UUID id) {
        Player p = players.get(id);
        return p != null && p.isOnline() ? p : null;
    }

    /** A new online player standing in this server's world. */
    public Player addPlayer() {
        Player p = new Player(new Location(world, 0, 64, 0));
        players.put(p.getUniqueId(), p);
        return p;
    }
}
