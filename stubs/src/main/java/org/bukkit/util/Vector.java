// Stand-in of the Paper API: a mutable 3D vector.
package org.bukkit.util;

public final class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vector multiply(double factor) { x *= factor; y *= factor; z *= factor; return this; }
    public Vector setY(double y) { this.y = y; return this; }
}
