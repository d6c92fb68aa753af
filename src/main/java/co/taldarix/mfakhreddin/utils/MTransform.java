/*
 * Steps a point toward a target by speed * deltaTime of the remaining offset, so motion slows near
 * the end, and returns endPos itself once inside minDist; e.g. (0,0) to (10,0), speed 2, dt 0.1
 * gives (2,0).
 */
package co.taldarix.mfakhreddin.utils;

import com.badlogic.gdx.math.Vector2;

public class MTransform {
    public static Vector2 moveLinear(Vector2 startPos, Vector2 endPos, float speed, float deltaTime, float minDist) {
        float distance = Vector2.dst(startPos.x, startPos.y, endPos.x, endPos.y);
        float distanceX = endPos.x - startPos.x;
        float distanceY = endPos.y - startPos.y;

        if (minDist > distance) {
            return endPos;
        }
        return new Vector2(startPos.x + distanceX * speed * deltaTime, startPos.y + distanceY * speed * deltaTime);
    }
}
