/*
 * A kinematic sensor platform in one of three modes that can carry one JumpMate or one Enemy
 * placed above it. Creating or moving the platform re-places its attachment, and render, update
 * and dispose pass on to whichever attachment is set. In moving mode, update bounces it between
 * random horizontal limits chosen when its body is first built and gives the jump mate the same
 * velocity. Apart from movement, mode only matters in addEnemy, which accepts steady platforms
 * alone.
 */
package co.taldarix.mfakhreddin.sprites.interactive;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.interfaces.Interactive;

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

import java.util.Random;

public class Platform extends Interactive {
    /**
     * Horizontal speed in units per second for moving platforms, twice the enemy walking speed.
     */
    private final static int MOVE_SPEED = 10;

    public enum Mode{
        steady,broken,moving
    }

    public final static Vector2 DIV_SCALE = new Vector2(9, 9);
    private Texture texture;
    private Body body;
    private Mode mode;
    private SpriteBatch batch;
    private World world;
    private float minPos;
    private float maxPos;
    private boolean movingLeft = true;
    private JumpMate jumpMate;
    private Enemy enemy;

    public Platform(Texture texture, SpriteBatch batch, Vector2 position, World world, Mode mode) {
        super();
        this.mode = mode;
        this.batch = batch;
        this.world = world;
        this.texture = texture;
        createOrMoveBody(position);
    }

    public void addJumpMate(JumpMate jumpMate) {
        // The two attachments exclude each other; on refusal only a stack trace is printed and
        // nothing is attached.
        if (enemy != null) {
            try {
                throw new Exception("Cannot add jumpmate while having enemy");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        this.jumpMate = jumpMate;
        forceJumpMatePosition(getPosition());
    }

    public void addEnemy(Enemy enemy) {
        if (jumpMate != null) {
            try {
                throw new Exception("Cannot add enemy while having jumpmate");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Enemies only ride steady platforms, so update never has to carry an enemy's velocity.
        if (mode != Mode.steady) {
            try {
                throw new Exception("Only can add enemy to steady platform");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        this.enemy = enemy;
        forceEnemyPosition(getPosition());
    }

    private void initMovingPlatform(Vector2 position) {
        // One and a half platform widths in world units.
        float minDist = (texture.getWidth() / (Constants.PPM * DIV_SCALE.x)) * 1.5f;
        Random random = new Random();
        // For x between 0 and 19 the limits land at least minDist beyond the start on each side.
        // Example: x 8, minDist 3 and both random draws 0.5 give minPos 4 - 3 = 1 and maxPos 5.5 +
        // 8 + 3 = 16.5.
        minPos = random.nextFloat() * position.x - minDist;
        maxPos = random.nextFloat() * (19f - position.x) + position.x + minDist;
        float movingRightChance = random.nextFloat();
        movingLeft = movingRightChance <= 0.5f;
    }

    private void forceJumpMatePosition(Vector2 position) {
        // Places the jump mate 1.4 platform heights above the platform centre.
        jumpMate.createOrMoveBody(new Vector2(position.x, position.y + (getHeight() * 7) / 5));
    }

    private void forceEnemyPosition(Vector2 position) {
        // The enemy sits 2.4 platform heights up and patrols between the platform's left and right
        // edges: a platform of width 2 at x 5 gives the range 4 to 6.
        enemy.createOrMoveBody(new Vector2(position.x, position.y + (getHeight() * 12) / 5));
        enemy.setLeftRightX(
                position.x - getWidth() / 2,
                position.x + getWidth() / 2
        );
    }

    @Override
    public void createOrMoveBody(Vector2 position) {
        if (body != null) {
            // Moving an existing body keeps the limits from initMovingPlatform, because they are
            // only rolled when the body is first built.
            body.setTransform(position.x, position.y, 0);
        } else {
            BodyDef bodyDef = new BodyDef();
            bodyDef.gravityScale = 1;
            bodyDef.type = BodyDef.BodyType.KinematicBody;
            bodyDef.position.set(position.x, position.y);
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(texture.getWidth() / (40f * DIV_SCALE.x), texture.getHeight() / (80f * DIV_SCALE.y));

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 1;
            fixtureDef.isSensor = true;

            // Dispose old body
            if (body != null) {
                world.destroyBody(body);
                body = null;
            }
            body = world.createBody(bodyDef);
            body.createFixture(fixtureDef);
            shape.dispose();
            body.setUserData(this);

            if (mode == Mode.moving) {
                initMovingPlatform(position);
            }
        }

        // Runs on both paths so an attachment follows every move; when called from the
        // constructor, nothing is attached yet.
        if (jumpMate != null) {
            forceJumpMatePosition(position);
        } else if (enemy != null) {
            forceEnemyPosition(position);
        }
    }

    @Override
    public void render(float dt) {
        // The image is centred horizontally and spans from three quarters of its height below the
        // body centre to one quarter above it.
        batch.draw(texture, body.getPosition().x - (texture.getWidth() / (Constants.PPM * DIV_SCALE.x * 2)),
                body.getPosition().y - ((texture.getHeight() * 3) / (Constants.PPM * DIV_SCALE.y * 4)),
                texture.getWidth() / (Constants.PPM * DIV_SCALE.x),
                texture.getHeight() / (Constants.PPM * DIV_SCALE.y));

        if (jumpMate != null) {
            jumpMate.render(dt);
        } else if (enemy != null) {
            enemy.render(dt);
        }
    }

    @Override
    public void dispose() {
        if (body != null) {
            world.destroyBody(body);
            body = null;
        }

        // Only the one attachment is disposed, matching the rule that at most one is set.
        if (jumpMate != null) {
            jumpMate.dispose();
            jumpMate = null;
        } else if (enemy != null) {
            enemy.dispose();
            enemy = null;
        }
    }

    @Override
    public float getHeight() {
        // Truncated to whole units: a texture of 2.7 units reports 2, and anything under 1 unit
        // reports 0, which also shrinks attachment offsets and the enemy range.
        return (int) (texture.getHeight() / (Constants.PPM * DIV_SCALE.y));
    }

    @Override
    public float getWidth() {
        return (int) (texture.getWidth() / (Constants.PPM * DIV_SCALE.x));
    }

    @Override
    public void update(float dt) {
        if (mode == Mode.moving) {
            // Turns only once a limit has been passed, and only when heading toward that limit.
            if (movingLeft && body.getPosition().x < minPos) {
                movingLeft = false;
            } else if (!movingLeft && body.getPosition().x > maxPos) {
                movingLeft = true;
            }

            // Keeps the current vertical velocity and overwrites only x.
            Vector2 linearVelocity = body.getLinearVelocity();
            linearVelocity.x = MOVE_SPEED;
            if (movingLeft) {
                linearVelocity.x *= -1;
            }
            body.setLinearVelocity(linearVelocity);
            if (jumpMate != null) {
                // Gives the jump mate the same velocity so it stays above the platform.
                jumpMate.setLinearVelocity(linearVelocity);
            }
        }

        if (jumpMate != null) {
            jumpMate.update(dt);
        } else if (enemy != null) {
            enemy.update(dt);
        }
    }

    @Override
    public Fixture getFixture() {
        return body.getFixtureList().get(0);
    }

    @Override
    public Vector2 getPosition() {
        return body.getPosition();
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public boolean isInCamera(Camera camera) {
        if (body == null) {
            return false;
        }

        float extraHeight = 0;
        // Pads the vertical test by the attachment's height, so the platform stays in view while
        // what it carries may still be visible.
        if (jumpMate != null) {
            extraHeight = jumpMate.getHeight();
        }
        if (enemy != null) {
            extraHeight = enemy.getHeight();
        }

        float width = getWidth();
        float height = getHeight();

        return !(body.getPosition().x - width / 2 > 19)
                && !(body.getPosition().x + width / 2 < 0)
                && !(body.getPosition().y - height / 2 - extraHeight > 15 + camera.position.y)
                && !(body.getPosition().y + height / 2 + extraHeight < camera.position.y - 15);
    }

    public JumpMate getJumpMate() {
        return jumpMate;
    }

    public Enemy getEnemy() {
        return enemy;
    }
}
