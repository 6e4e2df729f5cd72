package common;

/**
 * Plain stand-in for the scale modifier of a particle-effects library (a renderer, not served): it is taken by
 * the emitter stand-in and not rendered.
 */
public class ParticleScaler {
    public ParticleScaler(float fromScale, float toScale, long startMillis, long endMillis) {
    }
}
