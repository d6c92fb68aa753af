/*
 * Checks PlatformManager and BackgroundManager inside a freshly opened scene. It covers recycling
 * what drops out of view, dropping the ground, and the allowed range of difficulty levels. The
 * cameras are moved by hand and each manager is updated once directly, with no frames rendered.
 */
package co.taldarix.mfakhreddin.sprites.managers;

import static co.taldarix.mfakhreddin.Headless.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.taldarix.mfakhreddin.Headless;
import co.taldarix.mfakhreddin.scenes.PlayScene;
import co.taldarix.mfakhreddin.sprites.background.Cloud;
import co.taldarix.mfakhreddin.sprites.background.Island;
import co.taldarix.mfakhreddin.sprites.interactive.Platform;

import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ManagersTest {
    private PlayScene scene;
    private PlatformManager platforms;

    @BeforeEach
    void open() {
        scene = (PlayScene) Headless.open(null).getScreen();
        platforms = field(scene, "platformManager");
    }

    @Test
    void whatDropsBelowTheViewReappearsAboveItAndTheGroundIsDropped() {
        // With the main camera at 35, the test treats platforms below 17 as out of view; the
        // background camera at 120 puts every cloud and island out of its view.
        scene.getMainCamera().position.y = 35;
        scene.getSecondCamera().position.y = 120;
        List<Platform> below = platforms.getPlatformList().stream().filter(p -> p.getPosition().y < 17).toList();
        // The height of the highest platform is read before the update, so each recycled platform
        // must be placed above the whole stack rather than back into an old spot.
        float highest = (float) platforms.getPlatformList().stream().mapToDouble(p -> p.getPosition().y).max().orElseThrow();
        assertTrue(below.size() > 0);

        platforms.update(1 / 60f);
        BackgroundManager background = field(scene, "backgroundManager");
        background.update(1 / 60f);

        // The ground is dropped rather than recycled, so getGround returns null afterwards.
        assertNull(platforms.getGround());
        for (Platform p : below) {
            assertTrue(p.getPosition().y > highest, p.getPosition().y + " not above " + highest);
        }
        for (Cloud c : Headless.<List<Cloud>>field(background, "cloudList")) {
            assertTrue(c.getPosition().y >= 135, "cloud at " + c.getPosition().y);
        }
        for (Island i : Headless.<List<Island>>field(background, "islandList")) {
            // Each island is expected exactly 30 above the background camera at 120, while clouds
            // only have to be at 135 or higher.
            assertEquals(150, i.getPosition().y, 1e-3);
        }
    }

    @Test
    void difficultyLevelTakesThreeToTen() throws Exception {
        // Both ends of the range 3 to 10 are accepted; 2 and 11 throw and leave the level at 10,
        // the last value accepted.
        platforms.setDifficultyLevel(3);
        platforms.setDifficultyLevel(10);
        assertThrows(Exception.class, () -> platforms.setDifficultyLevel(2));
        assertThrows(Exception.class, () -> platforms.setDifficultyLevel(11));
        assertEquals(10, (int) field(platforms, "difficultyLevel"));
        // At level 10 the largest gap between platforms is expected to be 3.
        assertEquals(3f, (float) field(platforms, "maxDistance"), "the gap follows the level");
    }
}
