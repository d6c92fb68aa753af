/*
 * Runs one round of play: a Box2D world with downward gravity, the player, the platforms and a
 * background, drawn through two cameras that scroll toward target heights. render draws every
 * frame, but game logic and physics advance at most about 60 times a second, and only after the S
 * key has called startGame. Contacts reported by the world drive the game: landing on a platform
 * from above makes the player jump and raises both camera targets, with the background camera
 * moving a fifth as far. Disposal is deferred while a frame is rendering, because the death
 * handler replaces and disposes this scene, possibly partway through its own frame.
 */
package co.taldarix.mfakhreddin.scenes;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.DoodleJump;
import co.taldarix.mfakhreddin.interfaces.IMainActivity;
import co.taldarix.mfakhreddin.sprites.background.Ground;
import co.taldarix.mfakhreddin.sprites.interactive.DoodleGuy;
import co.taldarix.mfakhreddin.sprites.interactive.Enemy;
import co.taldarix.mfakhreddin.sprites.interactive.JumpMate;
import co.taldarix.mfakhreddin.sprites.interactive.Platform;
import co.taldarix.mfakhreddin.sprites.managers.BackgroundManager;
import co.taldarix.mfakhreddin.sprites.managers.PlatformManager;
import co.taldarix.mfakhreddin.utils.MTransform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class PlayScene implements Screen, ContactListener {
    /**
     * Speed passed to MTransform.moveLinear for the main camera; the background camera gets 1, a
     * fifth of it, so it trails behind.
     */
    private static final float MAIN_CAM_MOVE_SPEED = 5;
    private static final float SECOND_CAM_MOVE_SPEED = 1.0f;
    /**
     * Minimum time between logic steps; render adds each delta to timeFromLastFrame and compares
     * the total against this.
     */
    private static final float FPSDelta = 1.0f / 60;
    private float timeFromLastFrame = 0.0f;


    /**
     * Owned and disposed by DoodleJump and shared with every scene, so doDispose leaves it alone.
     */
    private final SpriteBatch batch;
    private Camera mainCamera;
    private Camera secondCamera;
    private DoodleGuy doodleGuy;
    private World world;
    private FitViewport mainViewport;
    private FitViewport backgroundViewport;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Only y is used; each camera keeps its own x while it scrolls.
     */
    private Vector2 mainCameraTargetPos;
    private Vector2 secondCameraTargetPos;
    private PlatformManager platformManager;
    private BackgroundManager backgroundManager;
    /**
     * False until startGame runs; until then the world is not stepped and update only polls the S
     * key.
     */
    private boolean gameIsStarted = false;
    /**
     * Together with isRendering, lets dispose be called in the middle of a frame and the cleanup
     * run at the end of that frame.
     */
    private boolean isAlive = true;
    private boolean isRendering = false;
    /**
     * Main camera height when play starts, subtracted on death so the score counts only the height
     * climbed.
     */
    private float cameraStartPos = 0.0f;


    public PlayScene(SpriteBatch batch) {
        this.batch = batch;
        mainCamera = new OrthographicCamera(19f, 30f);
        mainViewport = new FitViewport(19f, 30f, mainCamera);
        mainCamera.position.set(9.9f, 15.3f, 0);
        mainCamera.update();

        //second camera to  handle background movements
        secondCamera = new OrthographicCamera(19f, 30f);
        backgroundViewport = new FitViewport(19f, 30f, secondCamera);
        // Both cameras start at the same point, so the background and play layers line up until
        // scrolling begins.
        secondCamera.position.set(9.9f, 15.3f, 0);

        secondCamera.update();
        // Gravity is scaled by PPM: -4.5 * 20 gives -90 on the y axis.
        world = new World(new Vector2(0, -4.5f * Constants.PPM), true);
        world.setContactListener(this);  //set contact listener
        doodleGuy = new DoodleGuy(mainCamera, batch, new Vector2(198f, 153f), world) {
            @Override
            public void onDeath() {
                // Score is how far the main camera rose after startGame; for example, a start of
                // 15.3 and a current y of 115.8 give (int) 100.5 = 100.
                IMainActivity context = DoodleJump.game.getContext();
                if (context != null) {
                    context.showScorePanel((int) (PlayScene.this.getMainCamera().position.y - PlayScene.this.cameraStartPos));
                }
                // goToScene disposes this scene; if a frame is rendering, dispose only marks it,
                // and render finishes the cleanup.
                DoodleJump.game.goToScene(DoodleJump.Scene.PLAY_SCENE);
            }
        };
        // Targets start at the cameras' own positions, so nothing scrolls until a contact or a
        // super jump moves them.
        mainCameraTargetPos = new Vector2(mainCamera.position.x, mainCamera.position.y);
        secondCameraTargetPos = new Vector2(secondCamera.position.x, secondCamera.position.y);

        // Both managers receive this scene, which exposes the two cameras through getters.
        platformManager = new PlatformManager(batch, world, this);
        backgroundManager = new BackgroundManager(batch, this);

        debugRenderer = new Box2DDebugRenderer();
        gameIsStarted = false;
        //set game background color
        Gdx.gl.glClearColor(146f / 255f, 207f / 255f, 195f / 255f, 1);
        isAlive = true;
    }

    @Override
    public void show() {

    }


    private void update(float delta) {  //scene's logic goes here
        if (gameIsStarted) {
            // During a super jump the targets follow the player: passing y - 10, which
            // setBothCameraTargetPos raises by 10, puts the main target exactly at the player's y.
            if (doodleGuy.getIsSuperJumping()) {
                Vector2 position = doodleGuy.getPosition();
                setBothCameraTargetPos(new Vector2(position.x, position.y - 10f));
            }
            // Cameras move only vertically, toward the target's y and never its x.
            if (mainCamera.position.y != mainCameraTargetPos.y) {
                Vector2 newPos = MTransform.moveLinear(new Vector2(mainCamera.position.x, mainCamera.position.y), new Vector2(mainCamera.position.x, mainCameraTargetPos.y), MAIN_CAM_MOVE_SPEED, delta, 1 / 10000f);
                mainCamera.position.x = newPos.x;
                mainCamera.position.y = newPos.y;
                mainCamera.update();
            }
            if (secondCamera.position.y != secondCameraTargetPos.y) {
                Vector2 newPos = MTransform.moveLinear(new Vector2(secondCamera.position.x, secondCamera.position.y), new Vector2(secondCamera.position.x, secondCameraTargetPos.y), SECOND_CAM_MOVE_SPEED, delta, 1 / 10000f);
                secondCamera.position.x = newPos.x;
                secondCamera.position.y = newPos.y;
                secondCamera.update();
            }
            // Cameras move before the player and managers update, so anything that reads them sees
            // this step's positions.
            doodleGuy.update(delta); //updating doodle guy
            platformManager.update(delta);
            backgroundManager.update(delta);
        } else {
            // Before play starts only this key is polled.
            if (Gdx.input.isKeyPressed(Input.Keys.S)) {
                startGame();
            }
        }
    }

    @Override
    public void render(float delta) {
        // dispose cleans up at once, or at the end of the render it is called in, so no render
        // is expected to reach this after it.
        if (!isAlive) {
            doDispose();
            return;
        }
        isRendering = true;
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();  //start rendering sprites

        // The background is drawn first under the second camera, then platforms and the player
        // under the main camera, so play objects appear on top.
        batch.setProjectionMatrix(secondCamera.combined);  //set depth camera
        backgroundManager.render(delta);

        batch.setProjectionMatrix(mainCamera.combined); //set main camera
        platformManager.render(delta);
        doodleGuy.render(delta);
        batch.end();//finishing rendering sprites
        timeFromLastFrame += delta;
        // Every frame draws. Example at 144 Hz: delta is about 0.0069, so the work below runs
        // about every third call and steps 1/60; below 60 Hz it runs each call and steps delta.
        if (timeFromLastFrame >= FPSDelta) {
            float step = Math.max(delta, FPSDelta);
            // Subtracting the step keeps any remainder for the next frame; since the step is never
            // more than the accumulated time, the counter never drops below zero.
            timeFromLastFrame -= step;
            update(step);

            if (gameIsStarted) {
                // Box2D step with 6 velocity and 3 position iterations.
                world.step(step, 6, 3);
            } else {
                // Discards leftover time while waiting for the S key, so none is carried into
                // play.
                timeFromLastFrame = 0;
            }
        }
        isRendering = false;
        // A dispose during this frame, as on a death, cleans up now that the frame's work is done.
        if (!isAlive) {
            doDispose();
        }
    }

    @Override
    public void resize(int width, int height) {
        //resize camera
        mainViewport.update(width, height, true);
        mainCamera.update();
        backgroundViewport.update(width, height, true);
        secondCamera.update();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // During a render (a death) cleanup waits for the end of that render; otherwise it runs now.
        isAlive = false;
        if (!isRendering) {
            doDispose();
        }
    }

    private void doDispose() {
        isAlive = false;
        // Each reference is nulled after it is disposed; the batch is not touched, since
        // DoodleJump owns it.
        doodleGuy.dispose();
        doodleGuy = null;
        platformManager.dispose();
        platformManager = null;
        backgroundManager.dispose();
        backgroundManager = null;
        world.dispose();
        world = null;
        mainViewport = null;
        backgroundViewport = null;
        debugRenderer.dispose();
        debugRenderer = null;
        mainCameraTargetPos = null;

    }




    @Override
    public void beginContact(Contact contact) {
        // Each body's user data holds its game object; contacts that do not involve the player are
        // ignored.
        Object objA = contact.getFixtureA().getBody().getUserData();
        Object objB = contact.getFixtureB().getBody().getUserData();
        DoodleGuy doodleGuyInvolved;
        Object otherObj;

        if (objA instanceof DoodleGuy) {
            doodleGuyInvolved = (DoodleGuy) objA;
            otherObj = objB;
        } else if (objB instanceof DoodleGuy) {
            doodleGuyInvolved = (DoodleGuy) objB;
            otherObj = objA;
        } else {
            return;
        }

        // Checked in the order JumpMate, Enemy, Platform, Ground; any other object prints a stack
        // trace and is otherwise ignored.
        if (otherObj instanceof JumpMate) {  //that means doodle guy jumped over a jump mate
            ((JumpMate) otherObj).jumped();
            doodleGuyInvolved.rotateJump();
        } else if (otherObj instanceof Enemy) {
            //stun doodle guy
            doodleGuyInvolved.stun();
        } else if (otherObj instanceof Platform) {
            Platform targetPlatform = (Platform) otherObj;

            if (targetPlatform.getEnemy() != null) {
                if (doodleGuyInvolved.isStunned()) {
                    return; //a stunned doodle guy does not jump off a platform with an enemy
                }
            }
            // Counts as a landing only when the platform lies below the player by more than a
            // fifth of the player's height; for example, height 2 and player y 10 need a platform
            // y under 9.6.
            if (targetPlatform.getPosition().y < doodleGuyInvolved.getPosition().y - (doodleGuyInvolved.getHeight() / 5)) {
                if (doodleGuyInvolved.isFalling()) { //check if doodleguy is touching platform from its upper side not side then set him to jump
                    // Platforms at y 7 or lower bounce the player without moving the cameras.
                    if (targetPlatform.getPosition().y > 7f) {
                        setBothCameraTargetPos(targetPlatform.getPosition());
                    }
                    doodleGuyInvolved.jump();
                }
            }

        } else if (otherObj instanceof Ground)
            doodleGuyInvolved.jump(); //because you hit the ground
        else {
            try {
                throw new Exception("Unknown object collision detected");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The main target goes 10 above the given y; the background target moves a fifth of the main
     * camera's remaining climb. Example: main camera at 20 and a platform at 15 give a main target
     * of 25, so the background target rises (25 - 20) * 0.2 = 1 above its current y.
     */
    private void setBothCameraTargetPos(Vector2 position) {
        mainCameraTargetPos.y = position.y + 10f;
        secondCameraTargetPos.y = secondCamera.position.y + (mainCameraTargetPos.y - mainCamera.position.y) * 0.2f;
    }


    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Camera getSecondCamera() {
        return secondCamera;
    }

    /**
     * Called from update when S is pressed; records the start height used for scoring and asks the
     * host to hide its UI.
     */
    public void startGame() {
        gameIsStarted = true;
        IMainActivity context = DoodleJump.game.getContext();
        if (context != null) {
            context.hideUi();
        }
        cameraStartPos = mainCamera.position.y;
    }

}
