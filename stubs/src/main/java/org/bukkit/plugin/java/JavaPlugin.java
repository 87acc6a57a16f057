// Stand-in for the server API: the base of a plug-in, handed its server and logger when loaded.
package org.bukkit.plugin.java;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Server;

public abstract class JavaPlugin {
    private static final Map<Class<?>, JavaPlugin> LOADED = new ConcurrentHashMap<>();

    private Server server;
    private Logger logger;

    /** Called by the plugin manager's loader before onEnable. */
    public final void init(Server server, String name) {
        this.server = server;
        this.logger = Logger.getLogger(name);
        LOADED.put(getClass(), this);
    }

    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public void onEnable() {}
    public void onDisable() {}

    /** The loaded plug-in of that class. */
    public static JavaPlugin getProvidingPlugin(Class<?> type) {
        JavaPlugin plugin = LOADED.get(type);
        if (plugin == null) throw new IllegalArgumentException(type + " is not a loaded plug-in");
        return plugin;
    }
}
