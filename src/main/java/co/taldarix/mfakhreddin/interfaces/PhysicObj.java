/*
 * Contract for objects backed by a Box2D fixture that can be placed or moved to a position.
 */
package co.taldarix.mfakhreddin.interfaces;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

public interface PhysicObj {
    Fixture getFixture();
    Vector2 getPosition();
    void createOrMoveBody(Vector2 position);

}
