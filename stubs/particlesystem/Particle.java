package particlesystem;

/**
 * Stand-in for one particle of a particle-effects library that the registry does not serve: its
 * speed in pixels per millisecond, the members the app sets.
 */
public class Particle {
    public float speedX;
    public float speedY;
}
