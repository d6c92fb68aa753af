package co.taldarix.mfakhreddin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.Test;

class MTransformTest {

    @Test
    void movesAShareOfTheGapAndSnapsWithinMinDist() {
        Vector2 step = MTransform.moveLinear(new Vector2(0, 0), new Vector2(100, 0), 2, 0.1f, 0.5f);
        assertEquals(20, step.x, 1e-4);
        assertEquals(0, step.y, 1e-4);

        Vector2 end = new Vector2(10, 10.2f);
        assertSame(end, MTransform.moveLinear(new Vector2(10, 10), end, 2, 0.1f, 0.5f));
    }
}
