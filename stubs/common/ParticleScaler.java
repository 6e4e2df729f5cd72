package common;

/**
 * Stand-in for the scale modifier of a particle-effects library that the registry does not serve:
 * a particle's scale goes from fromScale to toScale between startMillis and endMillis of its life.
 */
public class ParticleScaler {
    public final float fromScale;
    public final float toScale;
    public final long startMillis;
    public final long endMillis;

    public ParticleScaler(float fromScale, float toScale, long startMillis, long endMillis) {
        this.fromScale = fromScale;
        this.toScale = toScale;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
