package co.taldarix.mfakhreddin.desktop;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.DoodleJump;
import co.taldarix.mfakhreddin.interfaces.IMainActivity;
import co.taldarix.mfakhreddin.utils.MLogger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start, and the desktop's host UI: each panel the game asks for is shown as the window's
 * title.
 */
public class DesktopLauncher implements IMainActivity {
    private static final String MAIN_PANEL = Constants.TAG + " - press S to play";

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        // DoodleJump.create sizes the window from Constants.
        config.setTitle(MAIN_PANEL);
        new Lwjgl3Application(new DoodleJump(new DesktopLauncher()), config);
    }

    @Override
    public void showMainPanel() {
        show(MAIN_PANEL);
    }

    @Override
    public void showScorePanel(int score) {
        show(Constants.TAG + " - score " + score + " - press S to play again");
    }

    @Override
    public void hideUi() {
        show(Constants.TAG);
    }

    private void show(String title) {
        MLogger.log(title);
        Gdx.graphics.setTitle(title);
    }
}
