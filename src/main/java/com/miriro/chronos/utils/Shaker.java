/*
 * Shakes a libGDX camera by moving its position away from the viewport centre. The constructor
 * fills a table of random samples. shake(duration) starts a shake, and update(delta), called each
 * frame, advances a looping timer, blends neighbouring samples into x and y offsets, scales them
 * by amplitude and falloff, and moves the camera. When no shake is running, update puts the camera
 * back at the centre.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.graphics.Camera;

import java.util.Random;

public class Shaker {
    Random rand = new Random();
    /**
     * Loops over [0, duration] and selects the sample position.
     */
    float internalTimer = 0f;

    /** Duration of current shake */
    float shakeDuration = 0f;

    /** How long one shake iteration takes */
    float duration = 0.5f;

    /** How many shakes per second */
    int frequency = 100;

    /** Maximal offset in pixels in each direction */
    float amplitude = 15f;

    /** Decrease amplitude until end of shake is reached */
    boolean falloff = true;

    /** Range of the magnitude of each sample value. */
    float min = 0.4f;
    float max = 0.6f;

    Camera camera;
    float[] samples;
    int sampleCount;

    public Shaker(Camera camera) {
        this.camera = camera;
        // With the defaults this gives 0.5 * 100 = 50 samples.
        sampleCount = (int) (duration * frequency);
        samples = new float[sampleCount];
        for (int i = 0; i < sampleCount; ++i) {
            // Each sample has a magnitude between 0.4 and 0.6 and a random sign, so offsets never
            // fall near zero.
            samples[i] = rand.nextBoolean() ? min + rand.nextFloat() * (max - min) : (min + rand.nextFloat() * (max - min)) * -1;
        }
    }

    public void update(float delta) {
        internalTimer += delta;
        if (internalTimer > duration) {
            // Subtracting instead of zeroing keeps the leftover time; the modulo below still keeps
            // indices in range if delta is larger than duration.
            internalTimer = internalTimer - duration;
        }

        if (shakeDuration > 0) {
            shakeDuration -= delta;

            float x = 0f;
            float y = 0f;

            // Interpolate with three points from samples
            float p = internalTimer * frequency;
            int s0 = ((int)p) % sampleCount;
            int s1 = (s0 + 1) % sampleCount;
            int s2 = (s0 + 2) % sampleCount;
            float weight = p - (int)p;

            x = samples[s0] * (1 - weight);
            x += samples[s1] * weight;
            y = samples[s1] * (1 - weight);
            y += samples[s2] * weight;
            x *= amplitude;
            y *= amplitude;


            if (falloff) {
                // The factor stays at 1 while more than 0.5 seconds remain, then drops toward 0.5.
                // For example, 0.2 seconds left gives 0.7.
                float xFalloff = shakeDuration + 0.5f;
                xFalloff = Math.min(xFalloff, 1f);
                x *= xFalloff;

                float yFalloff = shakeDuration + 0.5f;
                yFalloff = Math.min(yFalloff, 1f);
                y *= yFalloff;
            }

            // Offsets are added to the viewport centre, so any other camera position is
            // overwritten while shaking.
            camera.position.x = camera.viewportWidth/2 + x;
            camera.position.y = camera.viewportHeight/2 + y;
            camera.update();

        } else {
            // The camera is not updated here, so this recentring takes effect only when
            // camera.update() is next called.
            camera.position.x = camera.viewportWidth/2;
            camera.position.y = camera.viewportHeight/2;
        }
    }

    public void shake(final float duration) {
        // Replaces any remaining shake time instead of adding to it.
        shakeDuration = duration;

    }
}
