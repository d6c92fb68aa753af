package co.taldarix.mfakhreddin.scenes;

import static co.taldarix.mfakhreddin.Headless.field;
import static co.taldarix.mfakhreddin.Headless.frames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import co.taldarix.mfakhreddin.DoodleJump;
import co.taldarix.mfakhreddin.Headless;
import co.taldarix.mfakhreddin.desktop.DesktopLauncher;
import co.taldarix.mfakhreddin.sprites.interactive.DoodleGuy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlaySceneTest {
    private DesktopLauncher host;
    private DoodleJump game;
    private PlayScene scene;
    private DoodleGuy guy;

    @BeforeEach
    void open() {
        host = spy(new DesktopLauncher());
        game = Headless.open(host);
        scene = (PlayScene) game.getScreen();
        guy = field(scene, "doodleGuy");
    }

    private void pressS() {
        when(Gdx.input.isKeyPressed(Input.Keys.S)).thenReturn(true);
        frames(scene, 1);
        when(Gdx.input.isKeyPressed(Input.Keys.S)).thenReturn(false);
    }

    @Test
    void sStartsARoundThatFallsAndBouncesOffTheGround() {
        float startY = guy.getPosition().y;
        frames(scene, 30);
        assertEquals(startY, guy.getPosition().y, "the guy waits for S");
        verify(host, never()).hideUi();

        pressS();
        verify(host).hideUi();
        float lowest = startY;
        for (int i = 0; i < 60; i++) {
            frames(scene, 1);
            lowest = Math.min(lowest, guy.getPosition().y);
        }
        assertTrue(lowest < 3.5f, "fell to the ground, lowest " + lowest);
        assertTrue(guy.getPosition().y > startY, "bounced back up, now " + guy.getPosition().y);
    }

    @Test
    void aFallBelowTheCameraReportsTheScoreAndAFreshRoundWaits() {
        pressS();
        scene.getMainCamera().position.y = 40;
        guy.createOrMoveBody(new Vector2(9, 20));
        frames(scene, 1);
        // The camera eases from 40 a twelfth of the way to its 15.3 target; the round began at 15.
        verify(host).showScorePanel(22);

        PlayScene fresh = (PlayScene) game.getScreen();
        assertNotSame(scene, fresh);
        DoodleGuy freshGuy = field(fresh, "doodleGuy");
        float y = freshGuy.getPosition().y;
        frames(fresh, 30);
        assertEquals(y, freshGuy.getPosition().y);
    }
}
