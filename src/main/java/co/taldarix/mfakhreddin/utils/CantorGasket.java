/*
 * Draws a square-grid fractal as blue outlines: first the outer rectangle, then the middle ninth
 * of a 3x3 split, then the same step inside each of the eight surrounding cells. render opens and
 * closes the single Line batch. drawInnerCantorGasket only issues rect calls, so it must run
 * between begin and end. Each call uses up one level of totalDepth.
 */
package co.taldarix.mfakhreddin.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class CantorGasket {

    private final int totalDepth;
    private final Vector2 totalSize;
    private final Vector2 center;

    private ShapeRenderer shapeRenderer;

    public CantorGasket(ShapeRenderer shapeRenderer, int totalDepth, Vector2 center, Vector2
            totalSize) {
        this.shapeRenderer = shapeRenderer;
        this.totalDepth = totalDepth;
        this.center = center;
        this.totalSize = totalSize;
    }

    public void render(float dt) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.BLUE);

        // startPos is the lower-left corner, which centers the rectangle on center; e.g. center
        // (150,150) and size (300,300) give (0,0).
        Vector2 startPos = new Vector2(center.x - (totalSize.x / 2), center.y - (totalSize.y / 2));

        // Total Rect
        shapeRenderer.rect(startPos.x, startPos.y, totalSize.x, totalSize.y);

        // Passes opposite corners of the outer rectangle; only their spans and the lower-left one
        // drive the recursion, so each level works on thirds of the previous cell.
        drawInnerCantorGasket(shapeRenderer, totalDepth,
                startPos, new Vector2(startPos.x + totalSize.x,
                        startPos.y + totalSize.y));

        shapeRenderer.end();
    }

    private void drawInnerCantorGasket(ShapeRenderer shapeRenderer, int depth, Vector2 start, Vector2 end) {
        // Decrementing before the check means totalDepth 1 draws only the outer rectangle, 2 adds
        // one middle square, and 3 adds nine in all (1 + 8); in general depth d draws 1 + 8 + ...
        // + 8^(d-2) squares.
        depth--;
        if (depth <= 0) {
            return;
        }

        // A 300-wide cell gives width 100, so the middle square spans 100..200 past start.x; abs
        // makes the span sign-free, but the offsets assume start is the lower-left corner.
        float width = Math.abs(start.x - end.x) / 3;
        float height = Math.abs(start.y - end.y) / 3;

        Vector2 startPos = new Vector2(start.x + width, start.y + height);

        // Middle square
        shapeRenderer.rect(startPos.x, startPos.y, width, height);

        // Recurse into the eight cells surrounding the middle square
        drawInnerCantorGasket(shapeRenderer, depth, new Vector2(start.x, start.y),
                new Vector2(startPos.x, startPos.y));
        // Each recursive cell is width by height: its start is offset from start by whole thirds,
        // and its end by the same offset from startPos.
        drawInnerCantorGasket(shapeRenderer, depth, new Vector2(start.x, start.y + height),
                new Vector2(startPos.x, startPos.y + height));
        drawInnerCantorGasket(shapeRenderer, depth,
                new Vector2(start.x, start.y + height * 2),
                new Vector2(startPos.x, startPos.y + height * 2));

        drawInnerCantorGasket(shapeRenderer, depth, new Vector2(start.x + width, start.y),
                new Vector2(startPos.x + width, startPos.y));
        drawInnerCantorGasket(shapeRenderer, depth,
                new Vector2(start.x + width * 2, start.y),
                new Vector2(startPos.x + width * 2, startPos.y));

        drawInnerCantorGasket(shapeRenderer, depth,
                new Vector2(start.x + width * 2, start.y + height),
                new Vector2(startPos.x + width * 2, startPos.y + height));
        drawInnerCantorGasket(shapeRenderer, depth,
                new Vector2(start.x + width * 2, start.y + height * 2),
                new Vector2(startPos.x + width * 2, startPos.y + height * 2));

        drawInnerCantorGasket(shapeRenderer, depth,
                new Vector2(start.x + width, start.y + height * 2),
                new Vector2(startPos.x + width, startPos.y + height * 2));
    }
}
