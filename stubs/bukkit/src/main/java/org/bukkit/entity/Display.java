// Stand-in for the Bukkit API (written from the plug-in's calls): a display entity: a transformation, brightness and interpolation settings.
// Rendering does nothing; the values are stored.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Display extends Entity {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private Brightness brightness;
    private int interpolationDuration, interpolationDelay;
    private Color glowColorOverride;

    public Display(Location location) { super(location); }

    /** A copy: change it and set it back. */
    public Transformation getTransformation() { return copy(transformation); }
    public void setTransformation(Transformation transformation) { this.transformation = copy(transformation); }

    private static Transformation copy(Transformation t) {
        return new Transformation(t.getTranslation(), t.getLeftRotation(), t.getScale(), t.getRightRotation());
    }

    /**
     * Brightness, interpolation and glow colour are only stored here, with no getters to read them
     * back, unlike Bukkit's Display, which has getters for each.
     */
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public void setInterpolationDuration(int duration) { interpolationDuration = duration; }
    public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    public void setGlowColorOverride(Color color) { glowColorOverride = color; }

    public static final class Brightness {
        private final int blockLight, skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15)
                throw new IllegalArgumentException("Light levels must be between 0 and 15");
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }
}
