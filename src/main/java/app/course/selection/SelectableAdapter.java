/*
 * Binds SelectableItems to subscriber rows showing avatar, name, batch, price and date, and keeps
 * MultiSelectDialog's static selectedIds in step with what the rows show. Binding a row first adds
 * its id if the item is checked, then sets the checkbox from membership in that list. Tapping a
 * row toggles the list, the checkbox and the item's checked flag, then rebinds the row. The dialog
 * replaces items and filterText as the search query changes.
 */
package app.course.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectableAdapter extends RecyclerView.Adapter {

	/**
	 * Package-private so MultiSelectDialog can swap in filtered items and the query.
	 */
	ArrayList<SelectableItem> items;
	Context context;
	String filterText = "";

	public SelectableAdapter(ArrayList<SelectableItem> items, Context ctx) {
		this.items = items;
		context = ctx;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriber_item, parent, false);
		return new ItemViewHolder(v);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder itemHolder = (ItemViewHolder) holder;

		itemHolder.checkBox.setVisibility(View.VISIBLE);
		// Highlights only for queries of two or more characters. The dialog passes only titles
		// containing the lowercase query, so indexOf finds the first match: title "Algebra" with
		// query "ge" spans 2 to 4.
		if (!filterText.equals("") && filterText.length() > 1) {
			TextView textView = itemHolder.nameView;

			String item = items.get(position).title;
			SpannableString spannable = new SpannableString(item);

			int start = item.toLowerCase().indexOf(filterText);

			int end = start + filterText.length();

			// An empty state set matches every state, so the accent color always applies. Size -1
			// keeps the text size unchanged.
			ColorStateList accentColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{ContextCompat.getColor(context, R.color.colorAccent)});

			TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.NORMAL, -1, accentColor, null);
			spannable.setSpan(highlightSpan, item.toLowerCase().indexOf(filterText), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);

		} else {
			itemHolder.nameView.setText(items.get(position).title);
		}


		// A side effect of binding: checked items are pushed into the shared list, skipping ids
		// already present.
		if (items.get(position).checked && !MultiSelectDialog.selectedIds.contains(items.get(position).id)) {
			MultiSelectDialog.selectedIds.add(items.get(position).id);
		}
		Integer itemId = items.get(position).id;
		boolean isSelected = false;
		for (int i = 0; i < MultiSelectDialog.selectedIds.size(); i++) {
			if (itemId.equals(MultiSelectDialog.selectedIds.get(i)))
				isSelected = true;
		}
		if (isSelected)
			itemHolder.checkBox.setChecked(true);
		else
			itemHolder.checkBox.setChecked(false);

		Picasso.get().load(items.get(position).imageUrl).into(itemHolder.avatar, null);
		// Only the literal string "null" shows "No Batch"; a real null batch throws here.
		if (items.get(position).batch.equals("null")) itemHolder.batchView.setText("No Batch");
		else itemHolder.batchView.setText(items.get(position).batch);
		itemHolder.priceView.setText(items.get(position).price + " INR");
		itemHolder.dateView.setText(items.get(position).subscribedOn);
		// The check listener does nothing, and the checkbox is not clickable, so taps reach the
		// row handler.
		itemHolder.checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this));

		itemHolder.checkBox.setClickable(false);

		// Set click listener on row
		itemHolder.itemView.setOnClickListener(v -> {

			toggleSelection(itemHolder, v);

		});

	}

	/**
	 * Branches on the checkbox's shown state. Adding appends the id; removing deletes matching
	 * entries from the shared list. notifyItemChanged then rebinds the row, which checks again
	 * against the list.
	 */
	public void toggleSelection(ItemViewHolder itemHolder, View v) {

		if (!itemHolder.checkBox.isChecked()) {
			MultiSelectDialog.selectedIds.add(items.get(itemHolder.getAdapterPosition()).id);
			itemHolder.checkBox.setChecked(true);
			items.get(itemHolder.getAdapterPosition()).checked = true;
		} else {
			Integer itemId = items.get(itemHolder.getAdapterPosition()).id;
			for (int j = 0; j < MultiSelectDialog.selectedIds.size(); j++) {
				if (itemId.equals(MultiSelectDialog.selectedIds.get(j)))
					MultiSelectDialog.selectedIds.remove(j);
			}
			itemHolder.checkBox.setChecked(false);
			items.get(itemHolder.getAdapterPosition()).checked = false;
		}
		notifyItemChanged(itemHolder.getAdapterPosition());

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Caches the row's views looked up from subscriber_item.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		final CheckBox checkBox;
		final ImageView avatar;
		final TextView nameView;
		final TextView batchView;
		final TextView priceView;
		final TextView dateView;

		ItemViewHolder(View v) {
			super(v);
			checkBox = v.findViewById(R.id.dialog_item_checkbox);
			avatar = v.findViewById(R.id.imageview_subscriber_avatar);
			nameView = v.findViewById(R.id.textview_subscriber_name);
			batchView = v.findViewById(R.id.textview_batch_title);
			priceView = v.findViewById(R.id.textview_price_paid);
			dateView = v.findViewById(R.id.textview_subscribed_on);
		}
	}
}
