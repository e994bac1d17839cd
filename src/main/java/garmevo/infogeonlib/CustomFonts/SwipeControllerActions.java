package garmevo.infogeonlib.CustomFonts;

/**
 * What the button revealed by SwipeController does.
 */
public abstract class SwipeControllerActions {

    public void onRightClicked(int position) {
    }
}
