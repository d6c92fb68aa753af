/*
 * Checks the drawing helpers against a mocked ShapeRenderer by the exact shape calls they make,
 * along with MLogger's tag and MTransform.moveLinear. verifyDrawnAs requires begin with the given
 * shape type to come before end; shape calls are counted separately.
 */
package co.taldarix.mfakhreddin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.Test;
import org.mockito.InOrder;

class UtilsTest {
    private final ShapeRenderer shapes = mock(ShapeRenderer.class);

    private void verifyDrawnAs(ShapeType type) {
        InOrder order = inOrder(shapes);
        order.verify(shapes).begin(type);
        order.verify(shapes).end();
    }

    @Test
    void cantorGasketDrawsTheCarpetToItsDepth() {
        // Depth 3 on a 270 square centred at the origin draws 1 outer square of 270 at −135, 1
        // middle square of 90, and 8 squares of 30, ten rectangles in all.
        new CantorGasket(shapes, 3, new Vector2(0, 0), new Vector2(270, 270)).render(0);
        verifyDrawnAs(ShapeType.Line);
        verify(shapes).rect(-135, -135, 270, 270);
        verify(shapes).rect(-45, -45, 90, 90);
        verify(shapes, times(8)).rect(anyFloat(), anyFloat(), eq(30f), eq(30f));
        verify(shapes, times(10)).rect(anyFloat(), anyFloat(), anyFloat(), anyFloat());
    }

    @Test
    void flowerDrawerDrawsAStemTwoLeavesAndTenPetals() {
        new FlowerDrawer(shapes, new Vector2(50, 50), new Vector2(4, 40), new Vector2(10, 4),
                new Vector2(12, 3), Color.GREEN, Color.BROWN, Color.RED).render(0);
        verifyDrawnAs(ShapeType.Filled);
        // The stem of width 4 is centred on x 50, so its left side is at 50 − 2 = 48.
        verify(shapes).rect(48, 27, 4, 40);
        // The two leaves differ only in their rotation, +40 and −40 degrees.
        verify(shapes).rect(anyFloat(), anyFloat(), eq(0f), eq(0f), eq(10f), eq(4f), eq(1f), eq(1f), eq(40f));
        verify(shapes).rect(anyFloat(), anyFloat(), eq(0f), eq(0f), eq(10f), eq(4f), eq(1f), eq(1f), eq(-40f));
        // Ten petals at 36 degree steps make one full 360 degree turn, all turning about the point
        // (50, 70).
        for (int i = 1; i <= 10; i++) {
            verify(shapes).rect(50, 70, 0, 0, 12, 3, 1, 1, 36 * i);
        }
    }

    @Test
    void mazaMakerDrawsASpiralOfSquares() {
        new MazaMaker(shapes, Color.BLACK, new Vector2(0, 0), 3, 20, 2, 20).render(0);
        verifyDrawnAs(ShapeType.Filled);
        // Three sides a square, the left side from the second on, a stub to the next but the last.
        verify(shapes, times(13)).rectLine(anyFloat(), anyFloat(), anyFloat(), anyFloat(), eq(2f));
        verify(shapes).rectLine(-10, -10, -20, -10, 2);
        verify(shapes).rectLine(-20, 20, -20, -10, 2);
        verify(shapes).rectLine(-30, 30, -30, -20, 2);
    }

    @Test
    void mLoggerLogsUnderTheGameTag() {
        Application app = Gdx.app;
        // Gdx.app is swapped for a mock and restored in the finally block, so the tests that
        // follow keep the headless application even if this check fails.
        Gdx.app = mock(Application.class);
        try {
            MLogger.log("hello");
            verify(Gdx.app).log("doodlejump", "hello");
        } finally {
            Gdx.app = app;
        }
    }

    @Test
    void moveLinearMovesAShareOfTheGapAndSnapsWithinMinDist() {
        // A gap of 100 with these arguments yields a step of 20, a fifth of the gap.
        Vector2 step = MTransform.moveLinear(new Vector2(0, 0), new Vector2(100, 0), 2, 0.1f, 0.5f);
        assertEquals(new Vector2(20, 0), step);
        Vector2 end = new Vector2(10, 10.2f);
        // A gap of 0.2 is within the minimum distance of 0.5, so the target object itself is
        // returned, not a copy.
        assertSame(end, MTransform.moveLinear(new Vector2(10, 10), end, 2, 0.1f, 0.5f));
    }
}
