package particlesystem;

import java.util.Random;

/**
 * Stand-in for the particle initializer interface of a particle-effects library that the registry
 * does not serve: sets up a new particle.
 */
public interface ParticleInitializer {
    void initParticle(Particle particle, Random random);
}
