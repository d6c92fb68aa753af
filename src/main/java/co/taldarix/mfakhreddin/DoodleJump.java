/*
 * Game entry point that owns the single SpriteBatch and ShapeRenderer, records whether an
 * accelerometer is present, and publishes itself through the static game field so scenes can reach
 * the host activity and switch scenes. create must run before goToScene or dispose, because it
 * builds the batch that every scene draws with. The enum has only the play scene, and asking for
 * any other value, null included, prints a stack trace and leaves the current screen in place.
 */
package co.taldarix.mfakhreddin;

import co.taldarix.mfakhreddin.interfaces.IMainActivity;
import co.taldarix.mfakhreddin.scenes.PlayScene;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DoodleJump extends Game implements ApplicationListener {
    private SpriteBatch batch; //there is only one instance of sprite batch in this project which passes to scenes
    private ShapeRenderer shapeRenderer;
    private PlayScene playScene;
    private boolean accelerometerIsAvailable;

    public enum Scene {
        PLAY_SCENE
    }

    /**
     * Set in create and read by PlayScene when the player dies and when play starts, so it is null
     * until create has run.
     */
    public static DoodleJump game;
    /**
     * May be null; the shown callers in PlayScene check it before use.
     */
    private IMainActivity context;


    public DoodleJump(IMainActivity context) {
        this.context = context;
    }

    @Override
    public void create() {
        Gdx.app.getGraphics().setWindowedMode(Constants.CAM_WIDTH, Constants.CAM_HEIGHT);
        batch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();
        accelerometerIsAvailable = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
        game = this;
        goToScene(Scene.PLAY_SCENE);
    }

    @Override
    public void dispose() {
        batch.dispose(); //disposing sprite batch
        playScene.dispose();
        shapeRenderer.dispose();
    }

    public void goToScene(Scene scene) {
        if (scene == Scene.PLAY_SCENE) {
            PlayScene oldScene = playScene;
            // Each call builds a fresh PlayScene over the same batch, replaces the screen and
            // disposes the scene it replaced.
            playScene = new PlayScene(batch);
            setScreen(playScene);
            // Null on the first call, made from create.
            if (oldScene != null) {
                oldScene.dispose();
            }
        } else {
            try {
                throw new Exception("Unknown scene name detected");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public IMainActivity getContext() {
        return context;
    }

    public boolean accelerometerIsAvailable() {
        return accelerometerIsAvailable;
    }
}
