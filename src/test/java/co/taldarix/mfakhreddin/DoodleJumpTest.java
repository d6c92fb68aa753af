/*
 * Checks the game end to end on the headless set-up. Opening a round should build its ground,
 * platforms, attachments and background and leave the guy waiting; resizing should refit the
 * viewports; disposing should release shader programs. Each test opens its own game with no host
 * UI and clears the recorded GL calls right before the step it checks, so calls made during set-up
 * are not counted.
 */
package co.taldarix.mfakhreddin;

import static co.taldarix.mfakhreddin.Headless.field;
import static co.taldarix.mfakhreddin.Headless.frames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import co.taldarix.mfakhreddin.scenes.PlayScene;
import co.taldarix.mfakhreddin.sprites.interactive.DoodleGuy;
import co.taldarix.mfakhreddin.sprites.interactive.Platform;
import co.taldarix.mfakhreddin.sprites.managers.BackgroundManager;
import co.taldarix.mfakhreddin.sprites.managers.PlatformManager;

import com.badlogic.gdx.Gdx;
import java.util.List;
import java.util.function.Predicate;
import org.junit.jupiter.api.Test;

class DoodleJumpTest {

    /**
     * Counts the platforms the predicate accepts, which lets the mode and attachment checks below
     * stay one line each.
     */
    private static long count(List<Platform> platforms, Predicate<Platform> which) {
        return platforms.stream().filter(which).count();
    }

    @Test
    void opensARoundWithGroundPlatformsExtrasAndBackgroundAndTheGuyWaiting() {
        // Starting first makes sure the mocked Gdx.gl exists before its recorded calls are
        // cleared, so the glClearColor check sees only calls made while this game opens.
        Headless.start();
        clearInvocations(Gdx.gl);
        PlayScene scene = (PlayScene) Headless.open(null).getScreen();
        // The clear colour is given as 0 to 255 channel values divided by 255, since GL takes each
        // channel in the range 0 to 1.
        verify(Gdx.gl).glClearColor(146f / 255f, 207f / 255f, 195f / 255f, 1);

        PlatformManager manager = field(scene, "platformManager");
        List<Platform> platforms = manager.getPlatformList();
        assertNotNull(manager.getGround());
        long steady = count(platforms, p -> p.getMode() == Platform.Mode.steady);
        long moving = count(platforms, p -> p.getMode() == Platform.Mode.moving);
        // The counts are checked as ranges because a freshly opened round is not expected to be
        // identical every time: 8 or 9 steady and 2 or 3 moving.
        assertTrue(steady >= 8 && steady <= 9, steady + " steady");
        assertTrue(moving >= 2 && moving <= 3, moving + " moving");
        // Exactly one platform carries a jump mate and exactly one carries an enemy.
        assertEquals(1, count(platforms, p -> p.getJumpMate() != null));
        assertEquals(1, count(platforms, p -> p.getEnemy() != null));

        BackgroundManager background = field(scene, "backgroundManager");
        int clouds = ((List<?>) field(background, "cloudList")).size();
        // Clouds may number 5 or 6, while the island count is fixed at 3.
        assertTrue(clouds >= 5 && clouds <= 6, clouds + " clouds");
        assertEquals(3, ((List<?>) field(background, "islandList")).size());

        DoodleGuy guy = field(scene, "doodleGuy");
        // Half a second of frames without S must leave the guy at his starting height of 7.65.
        frames(scene, 30);
        assertEquals(7.65f, guy.getPosition().y, 1e-4);
    }

    @Test
    void resizeRefitsBothViewports() {
        PlayScene scene = (PlayScene) Headless.open(null).getScreen();
        clearInvocations(Gdx.gl);
        // Both glViewport calls expect the same rectangle: 19 × 40.8 = 775.2 gives a width of 775,
        // and (792 − 775) / 2 = 8.5 gives an x of 8.
        scene.resize(792, 1224);
        // 19 by 30 units fit 792 by 1224 pixels at 40.8 pixels a unit, centred.
        verify(Gdx.gl, times(2)).glViewport(8, 0, 775, 1224);
    }

    @Test
    void disposeReleasesTheDrawingResourcesAndTheScene() {
        DoodleJump game = Headless.open(null);
        // Clearing after opening means the three deletions counted come from dispose alone; 1 is
        // the id the mocked glCreateProgram hands out for every program.
        clearInvocations(Gdx.gl);
        game.dispose();
        // The sprite batch's, the shape renderer's and the scene's debug renderer's shader programs.
        verify(Gdx.gl, times(3)).glDeleteProgram(1);
    }
}
