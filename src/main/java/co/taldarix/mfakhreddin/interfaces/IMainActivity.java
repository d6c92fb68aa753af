package co.taldarix.mfakhreddin.interfaces;

/**
 * Host UI callbacks. The context may be null, so callers check before using it.
 */
public interface IMainActivity {

    void showMainPanel();    //show main menu

    void showScorePanel(int score); //called when user falls, with the reached score

    void hideUi();      //hide ui components
}
