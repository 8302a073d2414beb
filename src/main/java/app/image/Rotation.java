package app.image;

/**
 * Rotation applied to an image, in steps of 90 degrees.
 */
public enum Rotation
{
    /**
     * Keep this order: each ordinal times 90 gives the angle in degrees.
     */
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270,
}
