/*
 * Player sprite backed by a dynamic Box2D body, with four pose textures and a four-frame looping
 * stun animation. Each frame, update advances stateTime and, unless stunned, sets x velocity from
 * the A/D keys and the accelerometer. It then calls the subclass's onDeath if the body is 15 units
 * below the camera, or else wraps the body across x 0 to 19. Finally it derives a pose from the
 * velocity and passes it to changeState only when it differs from lastState. jump and rotateJump
 * set vertical velocity directly, and rotateJump also spins the sprite one full turn through
 * angle. render draws either the pose frame or the stun frame, rotated about the body's centre.
 */
package co.taldarix.mfakhreddin.sprites.interactive;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.DoodleJump;
import co.taldarix.mfakhreddin.interfaces.Interactive;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

public abstract class DoodleGuy extends Interactive {

  private static final int JUMP_SPEED = 50;
  private static final float MOVE_SPEED = 500;
  private static final float PHONE_DIV_SCALE = 2.2f;
  /**
   * Facing hysteresis threshold: turning around needs at least 5 units/s of x velocity the other
   * way.
   */
  private static final float MIN_VEL_TO_CHANGE_SIDE = 5;
  private static final Vector2 divScale = new Vector2(11.85f, 11.4f);
  private static final Vector2 stunDivScale = new Vector2(6f, 6f);
  private static final Vector2 bodyDivScale = new Vector2(8f, 3.2f);
  /**
   * Degrees per second. At dt 1/60 this is 10 per frame, so a full turn takes 36 frames.
   */
  private static final int ROTATION_SPEED = 600;
  private static final int SUPER_JUMP_SPEED = 70;
  private static final float STUN_ANIMATION_SPEED = .1f;
  private static final int STUN_COL = 3;
  private static final int STUN_ROW = 2;
  /**
   * Only 4 of the 6 cells in the 3 × 2 stun sheet are used.
   */
  private static final int STUN_FRAMES = 4;

  private Texture leftSitting;
  private Texture leftStanding;
  private Texture rightSitting;
  private Texture rightStanding;
  private Texture stunSheet;

  private Animation<TextureRegion> stunAnimation;
  private TextureRegion normalCurrentFrame, stunCurrentFrame;

  private final Camera camera;
  private SpriteBatch batch;
  private SpriteState state = SpriteState.RIGHT_STANDING;
  private Body body;
  private World world;
  /**
   * Starting at NO_STATE makes the first update call changeState.
   */
  private SpriteState lastState = SpriteState.NO_STATE;
  private int angle;
  private boolean isSuperJumping = false;
  private boolean isLookingLeft = false;
  private float stunWidth;
  private float stunHeight;
  /**
   * Only ever grows, while stunned or not, and picks the stun frame through the looping animation.
   */
  private float stateTime;
  private boolean isStunned;

  public DoodleGuy(Camera camera, SpriteBatch batch, Vector2 pos, World world) {
    this.camera = camera;
    this.batch = batch;
    this.world = world;

    leftStanding = new Texture(Gdx.files.internal("cavman/stand_left.png"));
    leftSitting = new Texture(Gdx.files.internal("cavman/sit_left.png"));
    rightStanding = new Texture(Gdx.files.internal("cavman/stand_right.png"));
    rightSitting = new Texture(Gdx.files.internal("cavman/sit_right.png"));

    normalCurrentFrame = new TextureRegion(rightStanding);
    //Stun
    stunSheet = new Texture(Gdx.files.internal("cavman/cavman_stun.png"));
    // One cell's pixel size over stunDivScale × PPM, so the stun frame is drawn at its own size
    // rather than the pose size.
    stunWidth = stunSheet.getWidth() / (STUN_COL * stunDivScale.x * Constants.PPM);
    stunHeight = stunSheet.getHeight() / (STUN_ROW * stunDivScale.y * Constants.PPM);
    TextureRegion[][] tmp = TextureRegion.split(stunSheet, stunSheet.getWidth()
        / STUN_COL, stunSheet.getHeight() / STUN_ROW);
    TextureRegion[] stunSprites = new TextureRegion[STUN_FRAMES];
    int index = 0;
    // Walks the grid row by row and stops after four frames: three from row 0 and one from row 1.
    for (int i = 0; i < STUN_ROW && index < STUN_FRAMES; i++) {
      for (int j = 0; j < STUN_COL && index < STUN_FRAMES; j++) {
        stunSprites[index++] = tmp[i][j];
      }
    }
    stunAnimation = new Animation<>(STUN_ANIMATION_SPEED, stunSprites);
    stunCurrentFrame = getStunFrame();

    angle = 0;
    isSuperJumping = false;
    isLookingLeft = true;
    stateTime = 0;

    // Applies RIGHT_STANDING, which sets isLookingLeft back to false, because isSuperJumping is
    // false here.
    changeState(state);
    // Called last so normalCurrentFrame already holds a texture. The box size comes from that
    // texture.
    createOrMoveBody(pos);
  }

  public void jump() {
    // Ignored during a super jump, which would otherwise cut vertical speed from 70 to 50. A jump
    // that does apply also ends a stun.
    if (!isSuperJumping) {
      Vector2 linearVelocity = body.getLinearVelocity();
      linearVelocity.y = JUMP_SPEED;
      body.setLinearVelocity(linearVelocity.x, linearVelocity.y);
      isStunned = false;
    }
  }

  @Override
  public void createOrMoveBody(Vector2 pos) {
    // Only the first call divides by PPM. The constructor's pos is in pixels, while later
    // wrap-around calls pass world units.
    if (body != null) {
      body.setTransform(pos.x, pos.y, 0);
    } else {
      // Define Body Definition
      BodyDef bodyDef = new BodyDef();
      bodyDef.gravityScale = 1f;
      bodyDef.type = BodyDef.BodyType.DynamicBody;
      bodyDef.position.set(pos.x / Constants.PPM, pos.y / Constants.PPM);

      body = world.createBody(bodyDef);
      // Define Shape
      PolygonShape shape = new PolygonShape();
      // Half-extents are getWidth / 8 and getHeight / 3.2. The body is therefore a quarter of the
      // drawn width and 0.625 of the drawn height, centred on the sprite.
      shape.setAsBox(normalCurrentFrame.getTexture().getWidth() / (bodyDivScale.x * Constants.PPM * divScale.x),
          normalCurrentFrame.getTexture().getHeight() / (bodyDivScale.y * Constants.PPM * divScale.y));

      // Define Fixture
      FixtureDef fixtureDef = new FixtureDef();
      fixtureDef.shape = shape;
      fixtureDef.density = 1f;

      body.createFixture(fixtureDef);
      body.setUserData(this);

      shape.dispose();
    }
  }

  @Override
  public void render(float dt) {
    if (!isStunned) {
      // The origin at half the size rotates the sprite about its centre. The angle's sign follows
      // the facing, so the spin turns toward the direction faced.
      batch.draw(normalCurrentFrame,
          body.getPosition().x - getWidth() / 2,
          body.getPosition().y - getHeight() / 2,
          getWidth() / 2,
          getHeight() / 2,
          getWidth(),
          getHeight(),
          1, 1, angle * (isLookingLeft ? -1 : 1));
    } else {
      // An x scale of −1 mirrors the stun frame when facing right, so the sheet is drawn
      // unmirrored only when looking left.
      batch.draw(stunCurrentFrame,
          body.getPosition().x - stunWidth / 2,
          body.getPosition().y - stunHeight / 2,
          stunWidth / 2,
          stunHeight / 2,
          stunWidth,
          stunHeight,
          isLookingLeft ? 1 : -1, 1, angle * (isLookingLeft ? -1 : 1));
    }
  }

  public void changeState(SpriteState state) {
    switch (state) {
      case LEFT_STANDING:
        normalCurrentFrame.setTexture(leftStanding);
        // Facing is frozen during a super jump so the rotation direction in render cannot flip
        // mid-spin. The texture still changes.
        if (!isSuperJumping) {
          isLookingLeft = true;
        }
        break;
      case LEFT_SITTING:
        normalCurrentFrame.setTexture(leftSitting);
        if (!isSuperJumping) {
          isLookingLeft = true;
        }
        break;
      case RIGHT_SITTING:
        normalCurrentFrame.setTexture(rightSitting);
        if (!isSuperJumping) {
          isLookingLeft = false;
        }
        break;
      case RIGHT_STANDING:
        normalCurrentFrame.setTexture(rightStanding);
        if (!isSuperJumping) {
          isLookingLeft = false;
        }
        break;
      // STUN only refreshes the stun frame; the pose texture and facing stay as they were.
      case STUN:
        stunCurrentFrame = getStunFrame();
    }
  }

  private TextureRegion getStunFrame() {
    // Looping at 0.1 s per frame over 4 frames. For example, stateTime 0.55 gives frame 5 mod 4 =
    // index 1.
    return stunAnimation.getKeyFrame(stateTime, true);
  }

  @Override
  public void dispose() {
    if (leftSitting != null) {
      leftSitting.dispose();
    }

    if (rightStanding != null) {
      rightStanding.dispose();
    }

    if (rightSitting != null) {
      rightSitting.dispose();
    }

    if (leftStanding != null) {
      leftStanding.dispose();
    }

    // Destroyed before world is nulled, because destroyBody needs the world.
    if (body != null) {
      world.destroyBody(body);
      body = null;
    }

    if (stunSheet != null) {
      stunSheet.dispose();
      stunSheet = null;
    }

    stunAnimation = null;
    stunCurrentFrame = null;
    normalCurrentFrame = null;
    batch = null;
    world = null;
  }

  @Override
  public float getHeight() {
    return normalCurrentFrame.getTexture().getHeight() / (divScale.y * Constants.PPM);
  }

  @Override
  public float getWidth() {
    return normalCurrentFrame.getTexture().getWidth() / (divScale.x * Constants.PPM);
  }

  @Override
  public void update(float dt) {
    // Movement input is skipped while stunned, but the physics body keeps its velocity.
    stateTime += dt;
    if (!isStunned) {
      // A moves left (negative x) and D right (positive x); with neither pressed, x velocity is
      // zeroed every frame.
      if (Gdx.input.isKeyPressed(Input.Keys.A)) {
        moveLeft(dt);
      } else if (Gdx.input.isKeyPressed(Input.Keys.D)) {
        moveRight(dt);
      } else {
        stop(dt);
      }

      if (DoodleJump.game.accelerometerIsAvailable()) {
        moveByAccelerometer(Gdx.input.getAccelerometerX(), dt);
      }
    }

    // Death returns early, so wrapping, pose and spin are not updated on that frame.
    if (body.getPosition().y <= camera.position.y - 15f) {
      onDeath();
      return;
    } else if (body.getPosition().x + getWidth() / 4 < 0) {
      // With width 1, x below −0.25 moves to 19.25. The right test uses strict >, and 19.25 − 0.25
      // = 19 does not exceed 19, so the body does not wrap straight back.
      createOrMoveBody(new Vector2(19f + getWidth() / 4, body.getPosition().y));
    } else if (body.getPosition().x - getWidth() / 4 > 19f) {
      createOrMoveBody(new Vector2(0 - getWidth() / 4, body.getPosition().y));
    }

    if (!isStunned) {
      Vector2 linVel = body.getLinearVelocity();
      int stateCode;
      // Code 1 means right and 4 means left. A body facing right stays right for any x ≥ 0 and
      // switches only at x ≥ 5. For example, facing left with x velocity 3 fails both tests and
      // keeps code 4.
      if (linVel.x >= 0 && (state == SpriteState.RIGHT_STANDING || state == SpriteState.RIGHT_SITTING) || linVel.x >= MIN_VEL_TO_CHANGE_SIDE && state != SpriteState.RIGHT_STANDING && state != SpriteState.RIGHT_SITTING) {
        stateCode = 1;
      } else if (linVel.x <= 0 && (state == SpriteState.LEFT_SITTING || state == SpriteState.LEFT_STANDING) || linVel.x <= -MIN_VEL_TO_CHANGE_SIDE && state != SpriteState.LEFT_STANDING && state != SpriteState.LEFT_SITTING) {
        stateCode = 4;
      } else if (state == SpriteState.RIGHT_SITTING || state == SpriteState.RIGHT_STANDING) {
        stateCode = 1;
      } else {
        stateCode = 4;
      }

      // Adds 2 for rising or still and 8 for falling. The sums are 3, 6, 9 and 12: right standing,
      // left standing, right sitting and left sitting. Facing left with y velocity −2 gives 12.
      if (linVel.y >= 0) {
        stateCode += 2;
      } else {
        stateCode += 8;
      }

      // STANDING
      switch (stateCode) {
        case 3:
          state = SpriteState.RIGHT_STANDING;
          break;
        case 6:
          state = SpriteState.LEFT_STANDING;
          break;
        // SITTING
        case 9:
          state = SpriteState.RIGHT_SITTING;
          break;
        case 12:
          state = SpriteState.LEFT_SITTING;
          break;
        default:
          try {
            throw new Exception("Unknown image state detected");
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    } else {
      stunCurrentFrame = getStunFrame();
    }

    // Textures are swapped only when the pose changes. While stunned, state is left alone.
    if (lastState != state) {
      changeState(state);
      lastState = state;
    }

    // angle is an int, so the compound assignment truncates each step. Reaching 360 resets the
    // angle and ends the super jump, which makes jump and stun work again.
    if (isSuperJumping) {
      angle += ROTATION_SPEED * dt;
      if (angle >= 360) {
        angle = 0;
        isSuperJumping = false;
      }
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

  public void moveLeft(float dt) {
    // 500 / 60 is about 8.3 units/s at any frame rate.
    body.setLinearVelocity(-MOVE_SPEED / 60, body.getLinearVelocity().y);
  }

  public void moveRight(float dt) {
    body.setLinearVelocity(MOVE_SPEED / 60, body.getLinearVelocity().y);
  }

  private void moveByAccelerometer(float x, float dt) {
    Vector2 linearVelocity = body.getLinearVelocity();
    // Runs after the key handling, so with no key pressed it adds to a zeroed x velocity. A tilt
    // of 2 at dt 1/60 subtracts 2 × 500 / 60 / 2.2 ≈ 7.58, so positive tilt moves left.
    linearVelocity.x -= x * MOVE_SPEED * dt / PHONE_DIV_SCALE;
    body.setLinearVelocity(linearVelocity);
  }

  public void stop(float dt) {
    body.setLinearVelocity(0, body.getLinearVelocity().y);
  }

  public boolean isFalling() {
    // Rising or resting at y velocity 0 counts as not falling.
    if (body.getLinearVelocity().y < 0) return true;
    return false;
  }

  @Override
  public boolean isInCamera(Camera camera) {
    // Always true, unlike the bounds tests of the background sprites.
    return true;
  }

  public void rotateJump() {
    // Unlike jump, this applies even mid-spin, restarting nothing but the velocity. The angle
    // keeps counting toward 360.
    isSuperJumping = true;
    Vector2 linearVelocity = body.getLinearVelocity();
    linearVelocity.y = SUPER_JUMP_SPEED;
    body.setLinearVelocity(linearVelocity.x, linearVelocity.y);
    isStunned = false;
  }

  public boolean getIsSuperJumping() {
    return isSuperJumping;
  }

  public abstract void onDeath();

  public void stun() {
    // A super jump makes the sprite immune to stun. Once stunned, it stays so until jump or
    // rotateJump clears it.
    if (isSuperJumping) return;
    isStunned = true;
    changeState(SpriteState.STUN);
  }

  public boolean isStunned() {
    return isStunned;
  }

  private enum SpriteState {
    LEFT_SITTING, LEFT_STANDING, RIGHT_SITTING, RIGHT_STANDING, NO_STATE, STUN
  }
}
