/*
 * Draws a simple flower from filled rectangles in one Filled batch: a stem, two tilted leaves and
 * a ring of ten petals. Sizes and colors are fixed at construction, and every position is worked
 * out from center on each render call.
 */
package co.taldarix.mfakhreddin.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class FlowerDrawer {
    private ShapeRenderer shapeRenderer;
    private Vector2 center;
    private Vector2 bodySize;
    private Vector2 leafSize;
    private Vector2 topSize;
    private Color leafColor;
    private Color bodyColor;
    private Color flowerLeafColor;

    public FlowerDrawer(ShapeRenderer shapeRenderer, Vector2 center, Vector2 bodySize, Vector2 leafSize,
                        Vector2 topLeafSize, Color leafColor, Color bodyColor, Color flowerLeafColor) {
        this.shapeRenderer = shapeRenderer;
        this.center = center;
        this.bodySize = bodySize;
        this.leafSize = leafSize;
        this.topSize = topLeafSize;
        this.bodyColor = bodyColor;
        this.flowerLeafColor = flowerLeafColor;
        this.leafColor = leafColor;
    }

    public void render(float dt) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bodyColor);

        // The stem is centered horizontally on center but shifted down by the petal height
        // topSize.y.
        shapeRenderer.rect(center.x - bodySize.x / 2, center.y - bodySize.y / 2 - topSize.y, bodySize.x, bodySize.y);

        shapeRenderer.setColor(leafColor);
        // The 40 and -40 degree turns happen about each leaf's own lower-left corner (origin 0,0);
        // the leaves sit on opposite stem edges, and the right one is half a petal height lower.
        shapeRenderer.rect(center.x - bodySize.x / 2 - leafSize.x / 2, center.y - topSize.y, 0, 0, leafSize.x, leafSize.y, 1, 1, 40);
        shapeRenderer.setColor(leafColor);
        shapeRenderer.rect(center.x + bodySize.x / 2 - leafSize.x / 2, center.y - topSize.y * 3/2, 0, 0, leafSize.x, leafSize.y, 1, 1, -40);

        Vector2 topCenter = new Vector2(center.x, center.y + bodySize.y / 2);

        int totalFlowerLeafs = 10;
        shapeRenderer.setColor(flowerLeafColor);
        for (int i = 0; i < totalFlowerLeafs; i++) {
            // Each petal turns about its lower-left corner at topCenter by 360 / 10 * (i + 1),
            // i.e. 36, 72, ..., 360 degrees; with integer division, 7 petals would step by 51
            // degrees.
            shapeRenderer.rect(topCenter.x, topCenter.y, 0, 0, topSize.x, topSize.y, 1, 1, 360 / totalFlowerLeafs * (i + 1));
        }

        shapeRenderer.end();
    }

    public void dispose() {

    }
}
