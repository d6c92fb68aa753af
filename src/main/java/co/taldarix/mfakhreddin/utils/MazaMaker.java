/*
 * Draws a square spiral of concentric square outlines centered on center, starting at side
 * stepSize and growing by changeOfStep per ring. Each square gets bottom, right and top edges; a
 * left edge and a short stub link it to the next larger square so the rings join into one winding
 * path. All segments are lineWidth-thick filled lines in one Filled batch.
 */
package co.taldarix.mfakhreddin.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class MazaMaker {

    private ShapeRenderer shapeRenderer;
    private Color color;
    private Vector2 center;
    private int totalSteps;
    private int changeOfStep;
    private int lineWidth;
    private int stepSize;

    public MazaMaker(ShapeRenderer shapeRenderer, Color color, Vector2 center, int totalSteps, int changeOfStep, int lineWidth, int stepSize) {
        this.shapeRenderer = shapeRenderer;
        this.color = color;
        this.center = center;
        this.totalSteps = totalSteps;
        this.changeOfStep = changeOfStep;
        this.lineWidth = lineWidth;
        this.stepSize = stepSize;
    }

    public void render(float dt) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(color);

        float lastStartPosY = -1;
        float cStepSize = stepSize;

        for (int i = 0; i < totalSteps; i++) {
            shapeRenderer.rectLine(center.x - cStepSize / 2, center.y - cStepSize / 2, center.x + cStepSize / 2, center.y - cStepSize / 2, lineWidth);
            shapeRenderer.rectLine(center.x + cStepSize / 2, center.y - cStepSize / 2, center.x + cStepSize / 2, center.y + cStepSize / 2, lineWidth);
            shapeRenderer.rectLine(center.x + cStepSize / 2, center.y + cStepSize / 2, center.x - cStepSize / 2, center.y + cStepSize / 2, lineWidth);
            // The innermost square has no left edge; each later one runs its left edge from the
            // top corner down only to the previous square's bottom, leaving the rest open as the
            // passage.
            if (i != 0) {
                shapeRenderer.rectLine(center.x - cStepSize / 2, center.y + cStepSize / 2, center.x - cStepSize / 2, lastStartPosY, lineWidth);
            }
            // The stub runs changeOfStep / 2 left from the bottom-left corner, exactly to where
            // the next square's left edge lies; e.g. sides 20 then 40 around center 0 put it from
            // x -10 to -20.
            if (i != totalSteps - 1) {
                shapeRenderer.rectLine(center.x - cStepSize / 2, center.y - cStepSize / 2, center.x - cStepSize / 2 - changeOfStep / 2f, center.y - cStepSize / 2, lineWidth);
                lastStartPosY = center.y - cStepSize / 2;
            }
            cStepSize += changeOfStep;
        }
        shapeRenderer.end();
    }

    public void dispose() {

    }
}
