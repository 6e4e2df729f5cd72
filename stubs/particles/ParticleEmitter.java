/*
 * oneShot places at most maxParticles image views inside the content container, offset by the
 * anchor's window position minus the container's. A single delayed post on the container removes
 * them all after timeToLive milliseconds.
 */
package particles;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import common.ParticleScaler;

/**
 * Plain stand-in for the particle emitter of a particle-effects library (a renderer, not served): oneShot
 * shows the drawable's particles at random places over the anchor view for their time to live, then removes
 * them. The motion settings are taken and not rendered.
 */
public class ParticleEmitter {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableId;
    private final long timeToLive;
    private final Random random = new Random();

    public ParticleEmitter(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    public ParticleEmitter setSpeedByComponentsRange(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        return this;
    }

    public ParticleEmitter setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleEmitter setInitialRotationRange(int minRotation, int maxRotation) {
        return this;
    }

    public ParticleEmitter setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleEmitter setFadeOut(long fadeOutMillis, Interpolator interpolator) {
        return this;
    }

    public ParticleEmitter addModifier(ParticleScaler modifier) {
        return this;
    }

    public void oneShot(View anchor, int count, Interpolator interpolator) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] anchorAt = new int[2], contentAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        content.getLocationInWindow(contentAt);
        final List<ImageView> views = new ArrayList<>();
        for (int i = 0; i < Math.min(count, maxParticles); i++) {
            ImageView view = new ImageView(activity);
            view.setImageResource(drawableId);
            view.setX(anchorAt[0] - contentAt[0] + random.nextFloat() * anchor.getWidth());
            view.setY(anchorAt[1] - contentAt[1] + random.nextFloat() * anchor.getHeight());
            content.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            views.add(view);
        }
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
