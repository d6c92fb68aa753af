/*
 * Exercises Platform on its own, in a Box2D world with a gravity of −90 and no scene around it. It
 * checks how a moving platform travels with its jump mate, which attachments a platform accepts,
 * and that moving platforms near the right edge keep moving. run advances the way a game frame
 * does: every platform is updated first and then the world is stepped 1/60 s.
 */
package co.taldarix.mfakhreddin.sprites.interactive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.taldarix.mfakhreddin.Headless;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlatformTest {
    private World world;
    private SpriteBatch batch;
    private Texture texture;

    @BeforeEach
    void setUp() {
        Headless.start();
        // The second World argument lets bodies that come to rest go to sleep.
        world = new World(new Vector2(0, -90), true);
        batch = new SpriteBatch();
        texture = new Texture("platform/platform3.png");
    }

    /**
     * Updates every platform before the world step, so the velocities the platforms set take
     * effect during that same step.
     */
    private void run(List<Platform> platforms, int steps) {
        for (int i = 0; i < steps; i++) {
            for (Platform p : platforms) {
                p.update(1 / 60f);
            }
            world.step(1 / 60f, 6, 3);
        }
    }

    private JumpMate jumpMate() {
        Texture mate = new Texture("boosters/jump-mate-up.png");
        // One texture serves as both of the mate's textures; the checks below look only at
        // position and attachment.
        return new JumpMate(mate, mate, batch, new Vector2(0, 0), world);
    }

    private Enemy enemy() {
        Texture dino = new Texture("enemy1/dino1.png");
        return new Enemy(batch, world, dino, dino);
    }

    @Test
    void aMovingPlatformTravelsAndCarriesItsJumpMate() {
        Platform platform = new Platform(texture, batch, new Vector2(9.5f, 10), world, Platform.Mode.moving);
        JumpMate mate = jumpMate();
        platform.addJumpMate(mate);
        // The offset between mate and platform is measured before any step and must be exactly the
        // same after the steps, so the mate moves rigidly with the platform.
        Vector2 offset = mate.getPosition().cpy().sub(platform.getPosition());
        // Each bound lies at least 3 units from the start, reached in 0.3 s.
        run(List.of(platform), 17);
        // 17 steps at 10 units a second cover 10 × 17 / 60 ≈ 2.83 units, short of the 3 units to
        // the nearest bound, so the platform has not yet turned.
        assertEquals(10 * 17 / 60f, Math.abs(platform.getPosition().x - 9.5f), 1e-3);
        assertEquals(offset, mate.getPosition().cpy().sub(platform.getPosition()));
    }

    @Test
    void aPlatformTakesOneAttachmentAndEnemiesOnlyWhenSteady() {
        // The first attachment wins: once a platform has an enemy, a jump mate is refused, and
        // once it has a jump mate, an enemy is refused.
        Platform withEnemy = new Platform(texture, batch, new Vector2(5, 5), world, Platform.Mode.steady);
        Enemy enemy = enemy();
        withEnemy.addEnemy(enemy);
        withEnemy.addJumpMate(jumpMate());
        assertSame(enemy, withEnemy.getEnemy());
        assertNull(withEnemy.getJumpMate());

        Platform withMate = new Platform(texture, batch, new Vector2(5, 10), world, Platform.Mode.steady);
        withMate.addJumpMate(jumpMate());
        withMate.addEnemy(enemy());
        assertNull(withMate.getEnemy());

        Platform moving = new Platform(texture, batch, new Vector2(5, 15), world, Platform.Mode.moving);
        // A moving platform refuses an enemy even when it has nothing attached.
        moving.addEnemy(enemy());
        assertNull(moving.getEnemy());
    }

    @Test
    void movingPlatformsNearTheRightEdgeKeepMoving() {
        List<Platform> platforms = new ArrayList<>();
        // Fifty moving platforms start at x 18, stacked 3 apart so that none of them overlap.
        for (int i = 0; i < 50; i++) {
            platforms.add(new Platform(texture, batch, new Vector2(18, i * 3), world, Platform.Mode.moving));
        }
        // The first 180 steps (3 s) are not measured; only the range over the next 3 s counts,
        // which catches a platform that moves at first and then stops.
        run(platforms, 180);
        float[] low = new float[50];
        float[] high = new float[50];
        for (int i = 0; i < 50; i++) {
            low[i] = high[i] = platforms.get(i).getPosition().x;
        }
        for (int s = 0; s < 180; s++) {
            run(platforms, 1);
            for (int i = 0; i < 50; i++) {
                low[i] = Math.min(low[i], platforms.get(i).getPosition().x);
                high[i] = Math.max(high[i], platforms.get(i).getPosition().x);
            }
        }
        for (int i = 0; i < 50; i++) {
            // A range of more than 3 units means the platform is still travelling rather than
            // stuck against the edge.
            assertTrue(high[i] - low[i] > 3, "platform " + i + " travelled " + (high[i] - low[i]));
        }
    }
}
