/*
 * Check-change listener that ignores its adapter and does nothing when a box changes.
 */
package app.course.selection;

import android.widget.CompoundButton;

public class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {

	public SelectionCheckListener(SelectableAdapter adapter) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
