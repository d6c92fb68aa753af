package co.taldarix.mfakhreddin;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import co.taldarix.mfakhreddin.interfaces.IMainActivity;
import co.taldarix.mfakhreddin.scenes.PlayScene;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Field;
import java.nio.IntBuffer;

/**
 * Test set-up: one headless application with an idle loop, a mocked GL20 that lets shaders compile
 * and link, and a fresh mocked Input for each caller. Frames are driven by the tests themselves.
 */
public final class Headless {

    public static synchronized Input start() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
            GL20 gl = mock(GL20.class);
            when(gl.glCreateShader(anyInt())).thenReturn(1);
            when(gl.glCreateProgram()).thenReturn(1);
            doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1))
                    .when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
            doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1))
                    .when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
            Gdx.gl = Gdx.gl20 = gl;
        }
        Gdx.input = mock(Input.class);
        return Gdx.input;
    }

    /** Opens the game as the desktop start does, with the given host UI. */
    public static DoodleJump open(IMainActivity host) {
        start();
        DoodleJump game = new DoodleJump(host);
        game.create();
        return game;
    }

    /** Renders n frames of 1/60 s. */
    public static void frames(PlayScene scene, int n) {
        for (int i = 0; i < n; i++) {
            scene.render(1 / 60f);
        }
    }

    /** Reads a private field, declared by the object's class or one of its superclasses. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
