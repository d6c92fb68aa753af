/*
 * Builds a kinematic sensor body at the given position and draws a ground texture centred on it,
 * with a home and a tree on top. The sizes are computed once in the constructor as pixel size over
 * PPM × 4.5, and render, getHeight and isInCamera reuse them. All drawing follows the body's
 * position, so moving the body through createOrMoveBody moves the whole scene. dispose destroys
 * the body in its world.
 */
package co.taldarix.mfakhreddin.sprites.background;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.interfaces.Interactive;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Ground extends Interactive {

  private static final Vector2 divScale = new Vector2(4.5f, 4.5f);
  private final World world;
  private final Batch batch;
  private final Texture groundTexture;
  private final Texture homeTexture;
  private final Texture treeTexture;
  private Body body;
  private float groundWidth;
  private float groundHeight;
  private float treeWidth;
  private float treeHeight;
  private float homeWidth;
  private float homeHeight;

  public Ground(World world, Batch batch, Texture groundTexture, Texture homeTexture,
                Texture treeTexture, Vector2 position) {
    this.world = world;
    this.batch = batch;
    this.groundTexture = groundTexture;
    this.homeTexture = homeTexture;
    this.treeTexture = treeTexture;
    // With a 900-pixel-wide texture, groundWidth is 900 / (PPM × 4.5) = 200 / PPM world units.
    this.groundWidth = groundTexture.getWidth() / (Constants.PPM * divScale.x);
    this.groundHeight = groundTexture.getHeight() / (Constants.PPM * divScale.y);
    this.treeWidth = treeTexture.getWidth() / (Constants.PPM * divScale.x);
    this.treeHeight = treeTexture.getHeight() / (Constants.PPM * divScale.y);
    this.homeWidth = homeTexture.getWidth() / (Constants.PPM * divScale.x);
    this.homeHeight = homeTexture.getHeight() / (Constants.PPM * divScale.y);
    createOrMoveBody(position);
  }

  @Override
  public void render(float dt) {
    batch.draw(groundTexture, body.getPosition().x - groundWidth / 2, body.getPosition().y -
        groundHeight / 2, groundWidth, groundHeight);

    // The home's left edge sits at the body's centre x. Its bottom is groundHeight × 3/8 above the
    // centre, which is an eighth of the ground height below the ground's top edge. With
    // groundHeight 2, that is y + 0.75 against a top at y + 1.
    batch.draw(homeTexture, body.getPosition().x, body.getPosition().y + groundHeight * 3 / 8,
        homeWidth, homeHeight);
    // The tree's right edge is at centre x − homeWidth / 2, and it shares the home's baseline.
    batch.draw(treeTexture, body.getPosition().x - homeWidth / 2 - treeWidth, body.getPosition().y + groundHeight * 3 / 8,
        treeWidth, treeHeight);
  }

  @Override
  public void dispose() {
    if (body != null) {
      world.destroyBody(body);
      body = null;
    }
  }

  @Override
  public float getHeight() {
    // Ground height plus the taller of the two props; isInCamera treats this total as centred on
    // the body.
    return groundHeight + Math.max(treeHeight, homeHeight);
  }

  @Override
  public float getWidth() {
    return groundWidth;
  }

  @Override
  public void update(float dt) {
  }

  @Override
  public boolean isInCamera(Camera camera) {
    float width = getWidth();
    float height = getHeight();
    Vector2 position = body.getPosition();
    if (position.x - width / 2 > 19f || position.x + width / 2 < 0 ||
        position.y - height / 2 > 15f + camera.position.y ||
        position.y + height / 2 < camera.position.y - 15f) {
      return false;
    }
    return true;
  }

  @Override
  public Fixture getFixture() {
    // Index 0 is the only fixture createOrMoveBody attaches.
    return body.getFixtureList().get(0);
  }

  @Override
  public Vector2 getPosition() {
    return body.getPosition();
  }

  @Override
  public void createOrMoveBody(Vector2 position) {
    // Later calls teleport the existing body and reset its angle to 0. The position is used in
    // world units as given and is not divided by PPM.
    if (body != null) {
      body.setTransform(position.x, position.y, 0);
    } else {
      // Define Body Definition
      BodyDef bodyDef = new BodyDef();
      bodyDef.gravityScale = 1f;
      bodyDef.type = BodyDef.BodyType.KinematicBody;
      bodyDef.position.set(position.x, position.y);

      PolygonShape shape = new PolygonShape();
      // setAsBox takes half-extents, so the box is twice groundWidth wide. Its half-height divides
      // by 80f in place of Constants.PPM.
      shape.setAsBox(groundTexture.getWidth() / (Constants.PPM * divScale.x),
          groundTexture.getHeight() / (80f * divScale.y));
      // Define Fixture
      FixtureDef fixtureDef = new FixtureDef();
      fixtureDef.shape = shape;
      fixtureDef.density = 1f;
      // As a sensor, the fixture reports contacts but produces no collision response.
      fixtureDef.isSensor = true;

      if (body != null) {
        world.destroyBody(body);
        body = null;
      }

      body = world.createBody(bodyDef);
      body.createFixture(fixtureDef);
      // Lets code that holds the body or its fixture get back to this Ground.
      body.setUserData(this);

      // createFixture copies the shape, so the native shape can be freed once the fixture exists.
      shape.dispose();
    }
  }
}
