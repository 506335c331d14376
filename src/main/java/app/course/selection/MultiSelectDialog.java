/*
 * Full-screen searchable dialog that lets the user pick item ids, with the count bounded by
 * minSelection and maxSelection. The current choice lives in the static selectedIds, which
 * SelectableAdapter adds to and removes from as rows are bound and tapped. Done checks the count
 * and hands that list to the listener. Cancel refills it from previousSelectedIds. Set title,
 * labels, limits and listener, and call withItems, before the dialog is created, because
 * onCreateDialog reads them.
 */
package app.course.selection;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaldevik.shrikrupascienceacademy.Course.MultiSelectDialog.RecyclerViewEmptySupport;
import com.jaldevik.shrikrupascienceacademy.R;

import java.util.ArrayList;
import java.util.Objects;

public class MultiSelectDialog extends AppCompatDialogFragment implements SearchView.OnQueryTextListener, View.OnClickListener {

	public float titleTextSize = 25;
	public String doneLabel = "DONE";
	public String cancelLabel = "CANCEL";
	/**
	 * The private initial list. onQueryTextChange points the static selectedIds at this same list
	 * object, so adapter toggles land in it from then on.
	 */
	private ArrayList<Integer> initialSelectedIds = new ArrayList<>();
	private ArrayList<Integer> previousSelectedIds = new ArrayList<>();

	private ArrayList<SelectableItem> items = new ArrayList<>();
	/**
	 * Static, so it is shared by every dialog instance and the adapter. Its contents outlive a
	 * single dialog until cleared or reassigned.
	 */
	public static ArrayList<Integer> selectedIds = new ArrayList<>();

	public String title;
	public int minSelection = 1;
	private String minSelectionMessage = null;
	/**
	 * 0 means no limit was set; withItems then replaces it with the item count.
	 */
	public int maxSelection = 0;
	private String maxSelectionMessage = null;

	public SelectionListener listener;
	private TextView cancelButton;
	private TextView doneButton;
	private TextView titleView;
	private SelectableAdapter adapter;

	public MultiSelectDialog() {
		initialSelectedIds = new ArrayList<>();
	}

	/**
	 * Function to set the list of items that are available for selection
	 *
	 * @param items selectable items
	 * @return MultiSelectDialog
	 */
	public MultiSelectDialog withItems(ArrayList<SelectableItem> items) {
		// Keeps the caller's list itself, so markSelected later changes the caller's checked
		// flags. A maxSelection still at 0 becomes the item count: 5 items give a maximum of 5.
		// Set maxSelection before this call to keep a smaller limit.
		this.items = items;
		ArrayList<SelectableItem> iLabelsTemp = new ArrayList<>(this.items);

		if (maxSelection == 0)
			maxSelection = items.size();

		return this;
	}

	/**
	 * Resets every item's checked flag, then sets it for any item whose id appears in ids. It
	 * scans ids once per item and returns the same list, changed in place.
	 */
	private ArrayList<SelectableItem> markSelected(ArrayList<SelectableItem> itemList, ArrayList<Integer> ids) {
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).checked = false;
			for (int j = 0; j < ids.size(); j++) {
				if (ids.get(j).equals(itemList.get(i).id))
					itemList.get(i).checked = true;
			}
		}
		return itemList;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(requireActivity());
		// requestFeature must run before setContentView, or Android throws.
		Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.custom_multi_select);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		RecyclerViewEmptySupport mRecyclerView = dialog.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.recycler_view);
		SearchView sv = dialog.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.search_view);
		titleView = dialog.findViewById(R.id.title);
		doneButton = dialog.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.done);
		cancelButton = dialog.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.cancel);
		mRecyclerView.setEmptyView(dialog.findViewById(R.id.list_empty1));

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		titleView.setText(this.title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleTextSize);
		doneButton.setText(doneLabel.toUpperCase());
		cancelButton.setText(cancelLabel.toUpperCase());
		// Sets every item's checked flag before the adapter binds rows, because binding unboxes
		// that flag.
		items = markSelected(this.items, initialSelectedIds);
		adapter = new SelectableAdapter(this.items, getContext());
		mRecyclerView.setAdapter(adapter);

		//  Function to fire a query against recyclerView
		sv.setOnQueryTextListener(this);
		// Expands the search field so it shows open, then drops its focus.
		sv.onActionViewExpanded();
		sv.clearFocus();

		return dialog;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView; filtering already happens on
		// each change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {

		// Makes the shared static list this dialog's own initial list, then re-marks items from
		// it, so rows show the ids gathered so far.
		selectedIds = initialSelectedIds;
		items = markSelected(items, selectedIds);

		// Case-insensitive substring match on titles; an empty query shows all items. The adapter
		// gets a new list that holds the same item objects, so checked flags stay shared, plus the
		// lowercase query for highlighting.
		query = query.toLowerCase();
		final ArrayList<SelectableItem> filteringItemList = new ArrayList<>();

		if (query.equals("") | query.isEmpty()) {
			filteringItemList.addAll(items);
		} else {
			for (final SelectableItem item : items) {
				if (item.title.toLowerCase().contains(query)) {
					filteringItemList.add(item);
				}
			}
		}
		adapter.items = filteringItemList;
		adapter.filterText = query;
		adapter.notifyDataSetChanged();


		return false;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == com.jaldevik.shrikrupascienceacademy.R.id.done) {

			ArrayList<Integer> options;
			// The static list itself, not a copy.
			options = selectedIds;

			Log.e("selectedid", options.toString());

			// The message is built from string resources and the count: minSelection 2 gives the
			// "select at least" text, then 2, then the plural word. A minimum of 1 or less uses
			// the singular word.
			if (options.size() < minSelection) {

				String minSelectionText = getResources().getString(R.string.please_select_atleast);
				String optionsText = getResources().getString(R.string.options);
				String optionText = getResources().getString(R.string.option);
				String toastStr = minSelectionMessage;
				if (toastStr == null) {
					if (minSelection > 1) toastStr = new StringBuilder(minSelectionText).append(" ").append(minSelection).append(" ").append(optionsText).toString();
					else if (minSelection <= 1) toastStr = new StringBuilder(minSelectionText).append(" ").append(minSelection).append(" ").append(optionText).toString();

				}
				Toast.makeText(getActivity(), toastStr, Toast.LENGTH_LONG).show();
				return;

			}
			// maxSelection 1 gives the "only up to" text, then 1, then the singular word.
			if (options.size() > maxSelection) {

				String maxtext = getResources().getString(R.string.you_can_only_select_upto);
				String optionsText = getResources().getString(R.string.options);
				String optionText = getResources().getString(R.string.option);
				String toastStr = maxSelectionMessage;
				if (toastStr == null) {
					if (maxSelection <= 1)
						toastStr = new StringBuilder(maxtext).append(" ").append(maxSelection).append(" ").append(optionText).toString();

					else if (maxSelection > 1)
						toastStr = new StringBuilder(maxtext).append(" ").append(maxSelection).append(" ").append(optionsText).toString();
				}

				Toast.makeText(getActivity(), toastStr, Toast.LENGTH_LONG).show();
				return;
			}


			// Copies the accepted ids so a later Cancel can restore them. The listener receives
			// the live shared list, which later adapter toggles can change.
			previousSelectedIds = new ArrayList<>(options);
			if (listener != null) {
				listener.onSelected(options);
			}
			dismiss();
		}

		// The selection is restored only when a listener is set; otherwise toggles since the last
		// Done remain. The list is cleared and refilled in place, so every alias of it sees the
		// restore.
		if (v.getId() == com.jaldevik.shrikrupascienceacademy.R.id.cancel) {
			if (listener != null) {

				selectedIds.clear();
				selectedIds.addAll(previousSelectedIds);
				listener.onCancelled();
			}

			dismiss();
		}
	}

	/**
	 * Callback for the outcome: the accepted ids on Done, or a notice on Cancel.
	 */
	public interface SelectionListener {

		void onSelected(ArrayList<Integer> selectedIds);

		void onCancelled();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
