// Stand-in for the Bukkit API (written from the plug-in's calls): a display's translation, rotations and scale.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation, scale;
    private final Quaternionf leftRotation, rightRotation;

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        this(translation, new Quaternionf(leftRotation), scale, new Quaternionf(rightRotation));
    }

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }

    // The getters hand out the parts themselves: callers change them and set the transformation back.
    public Vector3f getTranslation() { return translation; }
    public Quaternionf getLeftRotation() { return leftRotation; }
    public Vector3f getScale() { return scale; }
    public Quaternionf getRightRotation() { return rightRotation; }

    @Override public boolean equals(Object o) {
        return o instanceof Transformation t && translation.equals(t.translation) && scale.equals(t.scale)
                && leftRotation.equals(t.leftRotation) && rightRotation.equals(t.rightRotation);
    }
    @Override public int hashCode() { return java.util.Objects.hash(translation, scale, leftRotation, rightRotation); }
    @Override public String toString() {
        // Leaves out rightRotation, which Bukkit's toString shows.
        return "Transformation{translation=" + translation + ", scale=" + scale + ", left=" + leftRotation + "}";
    }
}
