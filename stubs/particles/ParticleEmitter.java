package particles;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import common.ParticleScaler;
import particlesystem.Particle;

/**
 * Stand-in for the particle emitter of a particle-effects library that the registry does not serve.
 * oneShot puts the drawable's particles over the centre of the anchor view, in the activity's
 * content, moves, turns, scales and fades them for their time to live, then removes them.
 */
public class ParticleEmitter {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableId;
    private final long timeToLive;
    private final Random random = new Random();
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
    private float accelerationX, accelerationY;
    private int minRotation, maxRotation;
    private float rotationSpeed;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;
    private ParticleScaler scaler;

    public ParticleEmitter(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    /** Speeds in pixels per millisecond. */
    public ParticleEmitter setSpeedByComponentsRange(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        this.minSpeedX = minSpeedX;
        this.maxSpeedX = maxSpeedX;
        this.minSpeedY = minSpeedY;
        this.maxSpeedY = maxSpeedY;
        return this;
    }

    /** Pixels per square millisecond, at an angle in degrees (90 is down). */
    public ParticleEmitter setAcceleration(float acceleration, int angle) {
        this.accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        this.accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleEmitter setInitialRotationRange(int minRotation, int maxRotation) {
        this.minRotation = minRotation;
        this.maxRotation = maxRotation;
        return this;
    }

    /** Degrees per second. */
    public ParticleEmitter setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleEmitter setFadeOut(long fadeOutMillis, Interpolator interpolator) {
        this.fadeOutMillis = fadeOutMillis;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleEmitter addModifier(ParticleScaler scaler) {
        this.scaler = scaler;
        return this;
    }

    public void oneShot(View anchor, int count, Interpolator interpolator) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Drawable drawable = activity.getResources().getDrawable(drawableId);
        int[] anchorAt = new int[2], contentAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        content.getLocationInWindow(contentAt);
        final float x = anchorAt[0] - contentAt[0] + (anchor.getWidth() - drawable.getIntrinsicWidth()) / 2.0F;
        final float y = anchorAt[1] - contentAt[1] + (anchor.getHeight() - drawable.getIntrinsicHeight()) / 2.0F;
        final List<Particle> particles = new ArrayList<>();
        final List<ImageView> views = new ArrayList<>();
        final float[] rotations = new float[Math.min(count, maxParticles)];
        for (int i = 0; i < rotations.length; i++) {
            Particle particle = new Particle();
            particle.speedX = minSpeedX + random.nextFloat() * (maxSpeedX - minSpeedX);
            particle.speedY = minSpeedY + random.nextFloat() * (maxSpeedY - minSpeedY);
            rotations[i] = minRotation + random.nextFloat() * (maxRotation - minRotation);
            ImageView view = new ImageView(activity);
            view.setImageResource(drawableId);
            content.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            particles.add(particle);
            views.add(view);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float scale = 1.0F;
                if (scaler != null) {
                    float done = Math.max(0.0F, Math.min(1.0F, (t - scaler.startMillis) / (float) (scaler.endMillis - scaler.startMillis)));
                    scale = scaler.fromScale + (scaler.toScale - scaler.fromScale) * done;
                }
                float alpha = 1.0F;
                if (fadeOutMillis > 0 && t > timeToLive - fadeOutMillis) {
                    alpha = 1.0F - fadeOutInterpolator.getInterpolation((t - (timeToLive - fadeOutMillis)) / fadeOutMillis);
                }
                for (int i = 0; i < views.size(); i++) {
                    ImageView view = views.get(i);
                    view.setX(x + particles.get(i).speedX * t + accelerationX * t * t / 2.0F);
                    view.setY(y + particles.get(i).speedY * t + accelerationY * t * t / 2.0F);
                    view.setRotation(rotations[i] + rotationSpeed * t / 1000.0F);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setAlpha(alpha);
                }
            }
        });
        animator.start();
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ImageView view : views) {
                    content.removeView(view);
                }
            }
        }, timeToLive);
    }
}
