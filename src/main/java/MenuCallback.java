/**
 * What the menu and the figures report to the game: MenuCanvas calls the two menu methods when its
 * menu opens and closes, CharacterSprite raises event 1 when a figure reaches the left bank.
 */
public interface MenuCallback {

    void onEvent(int event);

    void onMenuOpened();

    void onMenuClosed();
}
