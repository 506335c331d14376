// Stand-in for JellyToggleButton's state (com.nightonke.jellytogglebutton, not served by Maven Central):
// LEFT is unchecked, RIGHT is checked.
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT,
    RIGHT
}
