/*
 * A walking enemy that patrols back and forth along a horizontal range, drawn from one of two
 * four-frame sprite sheets. The constructor builds both animations but no physics body.
 * createOrMoveBody must run before render, update, getPosition, getFixture or setLeftRightX, since
 * those read the body. After placement, setLeftRightX fixes the patrol range. Each update then
 * advances the animation, turns at the range ends and sets a constant horizontal velocity, whose
 * direction render uses to mirror the sprite.
 */
package co.taldarix.mfakhreddin.sprites.interactive;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.interfaces.Interactive;
import co.taldarix.mfakhreddin.utils.RandomSingleton;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Enemy extends Interactive {
    /**
     * Shrinks each sheet frame by 3 on both axes, on top of the pixels-per-meter and global sprite
     * scaling used for frameWidth and frameHeight.
     */
    private final static Vector2 divScale = new Vector2(3, 3);
    private final static int FRAME_COL = 2, FRAME_ROW = 2;
    private final static float FRAME_MOVE_SPEED = 0.1f;
    private final static int MOVE_SPEED = 5;
    private final static Vector2 bodyScale = new Vector2(3, 5);

    private final SpriteBatch batch;
    private final World world;
    private float frameWidth, frameHeight;
    private Animation<TextureRegion> walkAnimation1, walkAnimation2;
    private Body body = null;
    private boolean isMovingLeft;
    private float leftSideX, rightSideX, stateTime;
    private TextureRegion currentFrame;
    /**
     * Selects walkAnimation1 when true and walkAnimation2 otherwise; it stays false until
     * createOrMoveBody first sets it.
     */
    private boolean isEnemy1;

    public Enemy(SpriteBatch batch, World world, Texture dinoSheet, Texture dinoSheet2) {
        super();
        this.batch = batch;
        this.world = world;
        this.leftSideX = 0;
        this.rightSideX = 0;

        this.stateTime = 0f;

        isMovingLeft = RandomSingleton.getRandom().nextFloat() > 0.5;
        // World-unit size of one frame: sheet pixels divided by the column count, the local
        // divScale, PPM and the global divider.
        this.frameWidth = dinoSheet.getWidth() / (FRAME_COL * divScale.x * Constants.PPM * Constants.GLOBAL_SPRITE_DIV_SCALE);
        this.frameHeight = dinoSheet.getHeight() / (FRAME_ROW * divScale.y * Constants.PPM * Constants.GLOBAL_SPRITE_DIV_SCALE);

        // Cuts the sheet into a 2 by 2 grid; the loops below flatten it row by row, so the
        // animation plays top-left, top-right, bottom-left, bottom-right.
        TextureRegion[][] regions = TextureRegion.split(dinoSheet, dinoSheet.getWidth() / FRAME_COL, dinoSheet.getHeight() / FRAME_ROW);

        TextureRegion[] frameSprites = new TextureRegion[FRAME_COL * FRAME_ROW];
        int index = 0;
        for (int i = 0; i < FRAME_ROW; i++) {
            for (int j = 0; j < FRAME_COL; j++) {
                frameSprites[index++] = regions[i][j];
            }
        }
        walkAnimation1 = new Animation<>(FRAME_MOVE_SPEED, frameSprites);

        regions = TextureRegion.split(dinoSheet2, dinoSheet2.getWidth() / FRAME_COL, dinoSheet2.getHeight() / FRAME_ROW);
        frameSprites = new TextureRegion[FRAME_COL * FRAME_ROW];
        index = 0;
        for (int i = 0; i < FRAME_ROW; i++) {
            for (int j = 0; j < FRAME_COL; j++) {
                frameSprites[index++] = regions[i][j];
            }
        }
        walkAnimation2 = new Animation<>(FRAME_MOVE_SPEED, frameSprites);

        // isEnemy1 is still false here, so this first frame comes from the second sheet until
        // createOrMoveBody picks a sheet.
        currentFrame = getCurrentFrame();
    }

    private TextureRegion getCurrentFrame() {
        // Looping lookup at 0.1 s per frame: at stateTime 0.25 the third of the four frames is
        // shown.
        return isEnemy1 ? walkAnimation1.getKeyFrame(stateTime, true)
                : walkAnimation2.getKeyFrame(stateTime, true);
    }

    @Override
    public void render(float dt) {
        // Drawn centred on the body with the origin at the frame centre, so the x scale of -1
        // while moving left mirrors the sprite in place instead of shifting it.
        batch.draw(
                currentFrame,
                body.getPosition().x - frameWidth / 2,
                body.getPosition().y - frameHeight / 2,
                getWidth() / 2,
                getHeight() / 2,
                frameWidth,
                frameHeight,
                isMovingLeft ? -1 : 1,
                1,
                0
        );
    }

    @Override
    public void dispose() {
        if (body != null) {
            world.destroyBody(body);
            body = null;
        }
        walkAnimation1 = null;
        walkAnimation2 = null;
        currentFrame = null;
    }

    @Override
    public float getHeight() {
        return frameHeight;
    }

    @Override
    public float getWidth() {
        return frameWidth;
    }

    @Override
    public void update(float dt) {
        stateTime += dt;

        currentFrame = getCurrentFrame();

        // The <= and >= tests make an enemy sitting exactly on a range end still turn. With the
        // constructor's 0 to 0 range, every position takes one branch until setLeftRightX is
        // called.
        if (body.getPosition().x <= leftSideX) {
            isMovingLeft = false;
        } else if (body.getPosition().x >= rightSideX) {
            isMovingLeft = true;
        }

        // Set on every update, so the body moves 5 units per second toward the current side.
        body.setLinearVelocity(MOVE_SPEED * (isMovingLeft ? -1 : 1), 0);
    }

    @Override
    public boolean isInCamera(Camera camera) {
        if (body == null) {
            return false;
        }

        float width = getWidth();
        float height = getHeight();

        // Horizontal bounds are fixed at 0 to 19 regardless of the camera. Vertically the object
        // counts as visible within 15 units of camera y: camera y 20 keeps it while its bottom is
        // at most 35 and its top at least 5.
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

    @Override
    public void createOrMoveBody(Vector2 position) {
        // The enemy picks one of the two sheets at random each time it is placed or moved.
        isEnemy1 = RandomSingleton.getRandom().nextBoolean();
        if (body != null) {
            body.setTransform(position.x, position.y, 0);
        } else {
            // Define the enemy body
            BodyDef bodyDef = new BodyDef();
            bodyDef.gravityScale = 1;
            bodyDef.type = BodyDef.BodyType.KinematicBody;
            bodyDef.position.set(position.x, position.y);
            body = world.createBody(bodyDef);
            PolygonShape shape = new PolygonShape();
            // setAsBox takes half extents, so the box is two thirds of the frame wide and two
            // fifths of it high.
            shape.setAsBox(frameWidth / bodyScale.x, frameHeight
                    / bodyScale.y);

            // Create the fixture
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = 1;
            // A sensor reports contacts without pushing bodies apart.
            fixtureDef.isSensor = true;

            body.createFixture(fixtureDef);
            // Lets contact handling map the fixture's body back to this enemy.
            body.setUserData(this);
            // The fixture keeps its own copy of the shape, so the shape can be released here.
            shape.dispose();
        }
    }

    public void setLeftRightX(float leftSideX, float rightSideX) {
        if (leftSideX > rightSideX) {
            // An inverted range is only reported through a printed stack trace; the values below
            // are still stored.
            try {
                throw new Exception("Left right value is invalid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.leftSideX = leftSideX;
        this.rightSideX = rightSideX;
        // Example: with range 4 to 6 and the enemy at x 7, it is moved to 6 and set to walk left.
        Vector2 position = getPosition();
        if (position.x < leftSideX) {
            position.x = leftSideX;
            isMovingLeft = false;
        } else if (position.x > rightSideX) {
            position.x = rightSideX;
            isMovingLeft = true;
        }
        // Applies the clamped x through setTransform, keeping the current angle.
        body.setTransform(position, body.getAngle());
    }
}
