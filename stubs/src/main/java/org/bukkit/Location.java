// Stand-in for the server API: a point in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {}
