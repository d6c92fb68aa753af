/*
 * Drives rounds of play through PlayScene, with a spied desktop host, the mocked GL and stubbed
 * keys. It covers starting with S, steering and wrapping, bounces off platforms, the cameras
 * following the guy, fixed-step work at high frame rates, the jump mate's super jump, the enemy's
 * stun and the end of a round. Contacts are not produced by stepping the world: each one is a
 * mocked Contact whose bodies carry chosen user data, handed straight to beginContact, so each
 * test decides exactly which objects touch.
 */
package co.taldarix.mfakhreddin.scenes;

import static co.taldarix.mfakhreddin.Headless.field;
import static co.taldarix.mfakhreddin.Headless.frames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.description;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import co.taldarix.mfakhreddin.DoodleJump;
import co.taldarix.mfakhreddin.Headless;
import co.taldarix.mfakhreddin.desktop.DesktopLauncher;
import co.taldarix.mfakhreddin.sprites.interactive.DoodleGuy;
import co.taldarix.mfakhreddin.sprites.interactive.Enemy;
import co.taldarix.mfakhreddin.sprites.interactive.JumpMate;
import co.taldarix.mfakhreddin.sprites.interactive.Platform;
import co.taldarix.mfakhreddin.sprites.managers.PlatformManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;
import java.util.function.Predicate;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlaySceneTest {
    /**
     * Horizontal velocity, about 8.33, that the guy's body is expected to have after a frame of
     * steering by key or by tilt.
     */
    private static final float STEER = 500 / 60f;

    private DesktopLauncher host;
    private DoodleJump game;
    private PlayScene scene;
    private DoodleGuy guy;
    private PlatformManager platforms;

    @BeforeEach
    void open() {
        // A spy keeps the real title updates running while letting tests verify the hideUi and
        // showScorePanel calls.
        host = spy(new DesktopLauncher());
        use(Headless.open(host));
    }

    /**
     * Rebinds every field to the given game, so a test that builds its own game, as the tilt test
     * does, works on that game instead of the one opened before it.
     */
    private void use(DoodleJump opened) {
        game = opened;
        scene = (PlayScene) game.getScreen();
        guy = field(scene, "doodleGuy");
        platforms = field(scene, "platformManager");
        // Lifted out of the guy's first fall and bounce, so only what a test sets up touches him.
        for (Platform p : platforms.getPlatformList()) {
            // The copy keeps add from changing the vector that getPosition returned.
            p.createOrMoveBody(p.getPosition().cpy().add(0, 40));
        }
    }

    private void press(int key, boolean down) {
        // The stub stays in force until overridden, so each press of a key with true needs a later
        // press with false to release it.
        when(Gdx.input.isKeyPressed(key)).thenReturn(down);
    }

    /**
     * Holds S for exactly one frame and then releases it, so a test starts one round and no more.
     */
    private void pressS() {
        press(Input.Keys.S, true);
        frames(scene, 1);
        press(Input.Keys.S, false);
    }

    private Platform platform(Predicate<Platform> which) {
        // orElseThrow fails the test outright when no platform matches.
        return platforms.getPlatformList().stream().filter(which).findFirst().orElseThrow();
    }

    private Platform plainPlatform() {
        // A steady platform with neither a jump mate nor an enemy, so touching it is a plain
        // landing with no side effects.
        return platform(p -> p.getMode() == Platform.Mode.steady && p.getJumpMate() == null && p.getEnemy() == null);
    }

    /**
     * Sets only the vertical velocity; the horizontal part is zeroed, so leftover steering cannot
     * carry into a check.
     */
    private void place(float x, float y, float vy) {
        guy.createOrMoveBody(new Vector2(x, y));
        guy.getFixture().getBody().setLinearVelocity(0, vy);
    }

    /** Moves the platform to height y and drops the guy onto it from just above. */
    private void landOn(Platform p, float y) {
        p.createOrMoveBody(new Vector2(p.getPosition().x, y));
        // Starting 0.6 above the platform and falling at 10 is the case that counts as landing
        // from above.
        place(p.getPosition().x, y + 0.6f, -10);
        touch(guy, p);
    }

    private float vx() {
        return guy.getFixture().getBody().getLinearVelocity().x;
    }

    private float vy() {
        return guy.getFixture().getBody().getLinearVelocity().y;
    }

    /**
     * Deep stubs let the whole getFixtureA().getBody().getUserData() chain be stubbed on a single
     * mock. Tests pass the guy as either a or b to show that the order of the fixtures does not
     * matter.
     */
    private void touch(Object a, Object b) {
        Contact contact = mock(Contact.class, RETURNS_DEEP_STUBS);
        when(contact.getFixtureA().getBody().getUserData()).thenReturn(a);
        when(contact.getFixtureB().getBody().getUserData()).thenReturn(b);
        scene.beginContact(contact);
    }

    @Test
    void sStartsARoundThatFallsAndBouncesOffTheGround() {
        // Thirty frames without S must leave the guy where he is and must not hide the UI.
        float startY = guy.getPosition().y;
        frames(scene, 30);
        assertEquals(startY, guy.getPosition().y, "the guy waits for S");
        verify(host, never()).hideUi();

        pressS();
        verify(host).hideUi();
        float lowest = startY;
        // Tracks the lowest height over one second: dropping below 3.5 means he reached the
        // ground, and ending above his start means he bounced.
        for (int i = 0; i < 60; i++) {
            frames(scene, 1);
            lowest = Math.min(lowest, guy.getPosition().y);
        }
        assertTrue(lowest < 3.5f, "fell to the ground, lowest " + lowest);
        assertTrue(guy.getPosition().y > startY, "bounced back up, now " + guy.getPosition().y);
    }

    @Test
    void aAndDSteerAndTheGuyWrapsAtTheEdges() {
        pressS();
        // Each key is held for a single frame: A gives −STEER, D gives +STEER, and releasing both
        // gives 0.
        press(Input.Keys.A, true);
        frames(scene, 1);
        assertEquals(-STEER, vx(), 1e-3);
        press(Input.Keys.A, false);
        press(Input.Keys.D, true);
        frames(scene, 1);
        assertEquals(STEER, vx(), 1e-3);
        press(Input.Keys.D, false);
        frames(scene, 1);
        assertEquals(0, vx());

        // Both expected positions are 19.75 from where the guy was placed: −0.5 + 19.75 = 19.25
        // and 19.5 − 19.75 = −0.25.
        place(-0.5f, 10, 0);
        frames(scene, 1);
        assertEquals(19.25f, guy.getPosition().x, 1e-3);
        place(19.5f, 10, 0);
        frames(scene, 1);
        assertEquals(-0.25f, guy.getPosition().x, 1e-3);
    }

    @Test
    void tiltSteersWhereAnAccelerometerIsReported() {
        // A fresh mocked Input is stubbed before the new game is created; a positive accelerometer
        // x of 2.2 is expected to steer left at full speed.
        Input input = Headless.start();
        when(input.isPeripheralAvailable(Input.Peripheral.Accelerometer)).thenReturn(true);
        when(input.getAccelerometerX()).thenReturn(2.2f);
        DoodleJump tilted = new DoodleJump(host);
        tilted.create();
        use(tilted);
        pressS();
        frames(scene, 1);
        assertEquals(-STEER, vx(), 1e-3);
    }

    @Test
    void aFallOntoAPlatformFromAboveBouncesAndRisingThroughOrSideContactDoesNot() {
        pressS();
        Platform p = plainPlatform();
        Vector2 at = p.getPosition().cpy();
        // Rising at +10 passes through and falling 0.1 above counts as a side contact, so both
        // leave the velocity unchanged; falling from 0.6 above sets it to 50.
        place(at.x, at.y + 0.6f, 10);
        touch(guy, p);
        assertEquals(10, vy(), "rising through");
        place(at.x, at.y + 0.1f, -10);
        touch(p, guy);
        assertEquals(-10, vy(), "side contact");
        place(at.x, at.y + 0.6f, -10);
        touch(p, guy);
        assertEquals(50, vy(), "falling from above");
    }

    @Test
    void landingAboveY7RaisesTheMainCameraAndTheBackgroundAFifthAsFar() {
        pressS();
        Camera main = scene.getMainCamera();
        Camera back = scene.getSecondCamera();
        Platform p = plainPlatform();
        // A landing at height 6 leaves the camera target alone, so one frame eases the camera from
        // 15 by a twelfth of 0.3, which is 0.025.
        landOn(p, 6);
        frames(scene, 1);
        // Still easing from 15 toward the 15.3 the round was built with.
        assertEquals(15 + 0.3f / 12, main.position.y, 1e-4);

        float m = main.position.y;
        float b = back.position.y;
        landOn(p, 20);
        frames(scene, 1);
        // The camera target is expected at the landing height plus 10, which is 30. The main
        // camera closes a twelfth of the gap in one frame; for example, a gap of about 14.975
        // moves it about 1.248. The background camera moves the gap divided by 5 and by 60, about
        // 0.05.
        float rise = 20 + 10 - m;
        assertEquals(m + rise / 12, main.position.y, 1e-3);
        assertEquals(b + rise / 5 / 60, back.position.y, 1e-3);
    }

    @Test
    void above60HzEveryFrameDrawsAndTheWorkStillStepsASixtiethOfASecond() {
        pressS();
        Camera main = scene.getMainCamera();
        Platform p = plainPlatform();
        landOn(p, 20);
        float m = main.position.y;
        clearInvocations(Gdx.gl);
        // At 1/144 s a frame, two frames add up to about 0.0139 s, which is below 1/60 (about
        // 0.0167); the third frame brings the total to about 0.0208, passing it once.
        for (int i = 0; i < 3; i++) {
            scene.render(1 / 144f);
        }
        // Every frame clears the screen, even the frames that run no work.
        verify(Gdx.gl, times(3)).glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The third frame runs the work once, which eases the camera a twelfth of the way.
        assertEquals(m + (30 - m) / 12, main.position.y, 1e-3);
    }

    @Test
    void theJumpMateGivesASpinningSuperJumpAndGoesDownForAboutASecond() {
        pressS();
        JumpMate mate = platform(p -> p.getJumpMate() != null).getJumpMate();
        // The jump mate sets the vertical velocity to 70, and a plain jump during the spin must
        // not change it.
        touch(mate, guy);
        assertEquals(70, vy());
        guy.jump();
        assertEquals(70, vy(), "no plain jump mid-spin");
        // After 35 updates the super jump is still on, and the 36th update ends it.
        for (int i = 0; i < 35; i++) {
            guy.update(1 / 60f);
        }
        assertTrue(guy.getIsSuperJumping());
        guy.update(1 / 60f);
        assertFalse(guy.getIsSuperJumping(), "one turn in 36 frames");

        // After 54 updates (0.9 s) the mate still shows its down texture. A second jump restarts
        // that time, and 66 updates after the restart (1.1 s) it shows its up texture again.
        Object down = field(mate, "downTexture");
        for (int i = 0; i < 54; i++) {
            mate.update(1 / 60f);
        }
        assertSame(down, field(mate, "currentTexture"));
        mate.jumped();
        for (int i = 0; i < 54; i++) {
            mate.update(1 / 60f);
        }
        assertSame(down, field(mate, "currentTexture"), "a second jump restarts the second");
        for (int i = 0; i < 12; i++) {
            mate.update(1 / 60f);
        }
        assertSame(field(mate, "upTexture"), field(mate, "currentTexture"));
    }

    @Test
    void theEnemyWalksItsPlatformAndStunsTheGuyUntilHisNextBounce() {
        pressS();
        Platform home = platform(p -> p.getEnemy() != null);
        Enemy enemy = home.getEnemy();
        World world = field(scene, "world");
        Object firstFrame = field(enemy, "currentFrame");
        float centre = home.getPosition().x;
        float left = centre;
        float right = centre;
        // Each step updates the platform and then steps the world, as a frame would. The enemy's
        // range of x around the platform centre must turn between 0.9 and 1.1 to each side.
        for (int i = 0; i < 120; i++) {
            home.update(1 / 60f);
            world.step(1 / 60f, 6, 3);
            left = Math.min(left, enemy.getPosition().x);
            right = Math.max(right, enemy.getPosition().x);
        }
        assertNotSame(firstFrame, field(enemy, "currentFrame"), "animated");
        assertTrue(left < centre - 0.9f && left > centre - 1.1f, "turns at the left edge, " + (left - centre));
        assertTrue(right > centre + 0.9f && right < centre + 1.1f, "turns at the right edge, " + (right - centre));

        // With D held for six updates while stunned, vx must stay 0 and the stun animation must
        // move on to another frame.
        touch(guy, enemy);
        assertTrue(guy.isStunned());
        Object stunFrame = field(guy, "stunCurrentFrame");
        press(Input.Keys.D, true);
        for (int i = 0; i < 6; i++) {
            guy.update(1 / 60f);
        }
        assertEquals(0, vx(), "no steering while stunned");
        assertNotSame(stunFrame, field(guy, "stunCurrentFrame"), "stun frames play");

        // While stunned, a landing from above on the enemy's platform gives no bounce; a touch
        // with the ground bounces him at 50 and clears the stun.
        place(centre, home.getPosition().y + 0.6f, -10);
        touch(home, guy);
        assertEquals(-10, vy(), "no bounce off the enemy's platform");
        touch(platforms.getGround(), guy);
        assertEquals(50, vy());
        assertFalse(guy.isStunned());
    }

    @Test
    void contactsWithoutTheGuyOrWithAnUnknownBodyChangeNothing() {
        pressS();
        // A contact between two platforms, and a contact between the guy and a body whose user
        // data is a String, must both leave the velocity at −10 and the guy unstunned.
        place(9, 10, -10);
        touch(plainPlatform(), platforms.getGround());
        touch(guy, "unknown");
        assertEquals(-10, vy());
        assertFalse(guy.isStunned());
    }

    @Test
    void aFallBelowTheCameraReportsTheScoreAndAFreshRoundWaits() {
        pressS();
        scene.getMainCamera().position.y = 40;
        guy.createOrMoveBody(new Vector2(9, 20));
        clearInvocations(Gdx.gl);
        // The camera moves from 40 to about 37.94; less the 15 the round began at, that is about
        // 22.94, reported as 22 with the fraction dropped.
        frames(scene, 1);
        // The camera eases from 40 a twelfth of the way to its 15.3 target; the round began at 15.
        verify(host).showScorePanel(22);
        verify(Gdx.gl, description("the old round's debug renderer is released")).glDeleteProgram(1);

        // The game must hold a new PlayScene whose guy stays still for 30 frames, waiting for S
        // again.
        PlayScene fresh = (PlayScene) game.getScreen();
        assertNotSame(scene, fresh);
        DoodleGuy freshGuy = field(fresh, "doodleGuy");
        float y = freshGuy.getPosition().y;
        frames(fresh, 30);
        assertEquals(y, freshGuy.getPosition().y);
    }
}
