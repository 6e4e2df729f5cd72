/*
 * Gives each particle a random speed and direction. Speed is uniform between minSpeed and
 * maxSpeed, and the angle is in whole degrees; both are then split into x and y velocity. Static
 * helpers open and close trace sections only on API 18 and above.
 */
package particle;

import android.os.Build;
import android.os.Trace;

import particlesystem.Particle;
import particlesystem.ParticleInitializer;

import java.util.Random;

public class ParticleVelocityInitializer implements ParticleInitializer {
    private float minSpeed;
    private int minAngle;
    private int maxAngle;
    private float maxSpeed;

    public ParticleVelocityInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    public static void endTraceSection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection();
        }
    }

    public static void beginTraceSection(String sectionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(sectionName);
        }
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        // When the angles differ, nextInt yields minAngle to maxAngle-1, which needs maxAngle
        // greater than minAngle. For example, 0 and 90 give 0..89.
        double angle = this.maxAngle != this.minAngle ? this.minAngle + random.nextInt(this.maxAngle - this.minAngle) : (float) this.minAngle;
        double velocity = this.minSpeed + (random.nextFloat() * (this.maxSpeed - this.minSpeed));
        // degrees to radians, rounded to float precision
        angle = (float) ((angle * Math.PI) / 180.0d);
        // For 90 degrees at speed 2, speedX is about 0 and speedY is 2.
        particle.speedX = (float) (Math.cos(angle) * velocity);
        particle.speedY = (float) (velocity * Math.sin(angle));
    }
}
