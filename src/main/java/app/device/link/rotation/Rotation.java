/*
 * Four quarter-turn rotations, each carrying the angle in degrees that getDegrees returns.
 */
package app.device.link.rotation;

public enum Rotation {
    Degree0(0),
    Degree90(90),
    Degree180(180),
    Degree270(270);

    protected int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
