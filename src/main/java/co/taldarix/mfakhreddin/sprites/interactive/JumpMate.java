/*
 * An object that shows one texture normally and a second texture for about a second after jumped
 * is called, backed by a kinematic sensor body created in the constructor. jumped switches it to
 * DOWN. update counts the time spent down, returns to UP once more than one second has passed, and
 * then picks the texture that render draws. An owning Platform moves it with createOrMoveBody and
 * setLinearVelocity.
 */
package co.taldarix.mfakhreddin.sprites.interactive;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.interfaces.PhysicObj;
import co.taldarix.mfakhreddin.interfaces.Renderable;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class JumpMate implements PhysicObj, Renderable {
    /**
     * Divisor on texture pixels, together with PPM, for the drawn size; the fixture box combines
     * it with its own factors.
     */
    public final static Vector2 DIV_SCALE = new Vector2(15, 15);
    private final static float DOWN_DURATION = 1f;
    private final Texture upTexture, downTexture;
    private final SpriteBatch batch;
    private final World world;
    private Texture currentTexture;
    private Body body;
    /**
     * Seconds spent in DOWN; reset to 0 by jumped and on returning to UP.
     */
    private float downPassedTime = 0;
    private State state;

    public JumpMate(Texture upTexture, Texture downTexture, SpriteBatch batch, Vector2 position, World world) {
        this.upTexture = upTexture;
        this.downTexture = downTexture;
        this.batch = batch;
        this.world = world;
        this.state = State.UP;
        currentTexture = upTexture;
        // The body exists from construction on, so the other methods can read it directly.
        createOrMoveBody(position);
    }

    @Override
    public void createOrMoveBody(Vector2 position) {
        if (body != null) {
            body.setTransform(position.x, position.y, 0);
        } else {
            BodyDef bodyDef = new BodyDef();
            bodyDef.gravityScale = 1;
            bodyDef.type = BodyDef.BodyType.KinematicBody;
            bodyDef.position.set(position.x, position.y);
            PolygonShape shape = new PolygonShape();
            // Half extents come from the down texture, width over 600 and height over 1200, so the
            // box does not change when the texture switches.
            shape.setAsBox(downTexture.getWidth() / (40f * DIV_SCALE.x), downTexture.getHeight() / (80f * DIV_SCALE.y));

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 1;
            // Sensor only: contacts are reported but nothing is pushed.
            fixtureDef.isSensor = true;

            // Dispose old body
            if (body != null) {
                world.destroyBody(body);
                body = null;
            }
            body = world.createBody(bodyDef);
            body.createFixture(fixtureDef);
            body.setUserData(this);
            shape.dispose();
        }
    }

    public void jumped() {
        // Calling again while already down restarts the one-second countdown.
        state = State.DOWN;
        downPassedTime = 0;
    }

    @Override
    public void render(float dt) {
        // Drawn centred on the body, at the size of whichever texture is current.
        batch.draw(currentTexture, body.getPosition().x - getWidth() / 2, body.getPosition().y - getHeight() / 2, getWidth(), getHeight());
    }

    @Override
    public void dispose() {
        if (body != null) {
            world.destroyBody(body);
            body = null;
        }
        currentTexture = null;
    }

    @Override
    public float getHeight() {
        return currentTexture.getHeight() / (Constants.PPM * DIV_SCALE.y);
    }

    @Override
    public float getWidth() {
        return currentTexture.getWidth() / (Constants.PPM * DIV_SCALE.x);
    }

    @Override
    public void update(float dt) {
        if (state == State.DOWN) {
            downPassedTime += dt;
            // Example: with updates of 0.4 s the state returns to UP on the third call, when the
            // total reaches 1.2 and first exceeds 1.
            if (downPassedTime > DOWN_DURATION) {
                state = State.UP;
                downPassedTime = 0;
            }
        }

        // Set on every update, so the size reported by getWidth and getHeight follows the state.
        currentTexture = downTexture;
        if (state == State.UP) {
            currentTexture = upTexture;
        }
    }

    @Override
    public boolean isInCamera(Camera camera) {
        if (body == null) {
            return false;
        }

        float width = getWidth();
        float height = getHeight();

        // Uses the same fixed 0 to 19 horizontal band and 15 units around camera y as Enemy and
        // Platform.
        return !(body.getPosition().x - width / 2 > 19)
                && !(body.getPosition().x + width / 2 < 0)
                && !(body.getPosition().y - height / 2 > 15 + camera.position.y)
                && !(body.getPosition().y + height / 2 < camera.position.y - 15);
    }

    @Override
    public Fixture getFixture() {
        return body.getFixtureList().get(0);
    }

    @Override
    public Vector2 getPosition() {
        return body.getPosition();
    }

    public void setLinearVelocity(Vector2 linearVelocity) {
        // Used by the owning platform to carry this body at the platform's speed.
        body.setLinearVelocity(linearVelocity);
    }

    private enum State {
        UP, DOWN
    }
}
