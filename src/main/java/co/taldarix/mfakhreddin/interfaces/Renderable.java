/*
 * Contract for drawable objects that have a size and position, update each frame, test whether a
 * camera sees them and release their resources.
 */
package co.taldarix.mfakhreddin.interfaces;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;

public interface Renderable  {

    void render(float delta);

    void dispose();

    float getHeight();
    float getWidth();

    void update(float delta);

    boolean isInCamera(Camera camera);

    Vector2 getPosition();
}
