/*
 * Draws a background texture centred on a position it holds. It has no per-frame update, and it
 * reports whether it overlaps the visible area. dispose only drops its texture and position
 * references and does not call Texture.dispose.
 */
package co.taldarix.mfakhreddin.sprites.background;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.interfaces.Renderable;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

public class Cloud implements Renderable {

  /**
   * Public and shared by every Cloud. A 256-pixel-wide texture spans 256 / (PPM × 2) = 128 / PPM
   * world units.
   */
  public static final Vector2 divScale = new Vector2(2f, 2f);
  private final Batch batch;
  private Texture texture;
  private Vector2 position;

  public Cloud(Batch batch, Texture texture, Vector2 position) {
    this.batch = batch;
    this.texture = texture;
    this.position = position;
  }

  public void setPosition(Vector2 position) {
    this.position = position;
  }

  @Override
  public void render(float dt) {
    batch.draw(texture, position.x - getWidth() / 2, position.y - getHeight() / 2, getWidth(), getHeight());
  }

  @Override
  public void dispose() {
    texture = null;
    position = null;
  }

  @Override
  public float getHeight() {
    return texture.getHeight() / (Constants.PPM * divScale.y);
  }

  @Override
  public float getWidth() {
    return texture.getWidth() / (Constants.PPM * divScale.x);
  }

  @Override
  public void update(float dt) {
  }

  @Override
  public boolean isInCamera(Camera secondCamera) {
    float width = getWidth();
    float height = getHeight();
    // Visible means overlapping x from 0 to 19 and lying within 15 units of the camera's y. With
    // the camera at y 40, a cloud counts only if its top is at least 25 and its bottom at most 55.
    if (position.x - width / 2 > 19f || position.x + width / 2 < 0 ||
        position.y - height / 2 > 15f + secondCamera.position.y ||
        position.y + height / 2 < secondCamera.position.y - 15f) {
      return false;
    }
    return true;
  }

  @Override
  public Vector2 getPosition() {
    return position;
  }
}
