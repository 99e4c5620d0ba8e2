package space.earlygrey.shapedrawer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Stand-in for the shapedrawer library, which the registry does not serve: only the members the
 * game calls. Shapes are drawn for real through the batch as quads textured with the 1x1 region.
 */
public class ShapeDrawer {
    private static final int VERTEX_SIZE = 5;

    private final Batch batch;
    private final TextureRegion region;
    private final float[] quad = new float[4 * VERTEX_SIZE];
    private float packedColor = Color.WHITE.toFloatBits();

    public ShapeDrawer(Batch batch, TextureRegion region) {
        this.batch = batch;
        this.region = region;
    }

    public void setColor(Color color) {
        packedColor = color.toFloatBits();
    }

    public void setColor(float r, float g, float b, float a) {
        packedColor = Color.toFloatBits(r, g, b, a);
    }

    public void filledRectangle(float x, float y, float width, float height) {
        drawQuad(x, y, x + width, y, x + width, y + height, x, y + height, packedColor);
    }

    public void filledRectangle(float x, float y, float width, float height, Color color) {
        drawQuad(x, y, x + width, y, x + width, y + height, x, y + height, color.toFloatBits());
    }

    public void filledCircle(float centreX, float centreY, float radius, Color color) {
        float colorBits = color.toFloatBits();
        int sides = sides(radius, MathUtils.PI2);
        float step = MathUtils.PI2 / sides;
        for (int i = 0; i < sides; i++) {
            float a1 = i * step, a2 = a1 + step;
            float x1 = centreX + radius * MathUtils.cos(a1), y1 = centreY + radius * MathUtils.sin(a1);
            float x2 = centreX + radius * MathUtils.cos(a2), y2 = centreY + radius * MathUtils.sin(a2);
            drawQuad(centreX, centreY, x1, y1, x2, y2, x2, y2, colorBits);
        }
    }

    /**
     * A line of the given width along the circle of the given radius, from startAngle through
     * radians, both in radians counter-clockwise from the positive x axis.
     */
    public void arc(float centreX, float centreY, float radius, float startAngle, float radians, float lineWidth) {
        float inner = radius - lineWidth / 2f, outer = radius + lineWidth / 2f;
        int sides = sides(outer, Math.abs(radians));
        float step = radians / sides;
        for (int i = 0; i < sides; i++) {
            float a1 = startAngle + i * step, a2 = a1 + step;
            float c1 = MathUtils.cos(a1), s1 = MathUtils.sin(a1), c2 = MathUtils.cos(a2), s2 = MathUtils.sin(a2);
            drawQuad(centreX + inner * c1, centreY + inner * s1, centreX + outer * c1, centreY + outer * s1,
                    centreX + outer * c2, centreY + outer * s2, centreX + inner * c2, centreY + inner * s2, packedColor);
        }
    }

    private static int sides(float radius, float radians) {
        return MathUtils.clamp((int) (radius * radians / 4f), 4, 200);
    }

    private void drawQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float colorBits) {
        float u = (region.getU() + region.getU2()) / 2f, v = (region.getV() + region.getV2()) / 2f;
        float[] xs = {x1, x2, x3, x4}, ys = {y1, y2, y3, y4};
        for (int i = 0; i < 4; i++) {
            int o = i * VERTEX_SIZE;
            quad[o] = xs[i];
            quad[o + 1] = ys[i];
            quad[o + 2] = colorBits;
            quad[o + 3] = u;
            quad[o + 4] = v;
        }
        batch.draw(region.getTexture(), quad, 0, quad.length);
    }
}
