/*
 * Contract for objects that are stepped with update, drawn with render and released with dispose.
 */
package co.taldarix.mfakhreddin.interfaces;

public interface RenderManager {

    void render(float delta);

    void dispose();

    void update(float delta);
}
