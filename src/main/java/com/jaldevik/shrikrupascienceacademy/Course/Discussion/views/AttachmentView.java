package com.jaldevik.shrikrupascienceacademy.Course.Discussion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevik.shrikrupascienceacademy.R;

/**
 * The attachment picker of the discussion: hidden until reveal() is called, then shows a gallery
 * and a document item. A tap hides it again and reports the item's id (R.id.attachment_gallery or
 * R.id.attachment_document).
 */
public class AttachmentView extends LinearLayout {

    public interface AttachmentClickListener {
        void onAttachmentItemClick(int viewId);
    }

    private AttachmentClickListener listener;

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
        addItem(R.id.attachment_gallery, "Gallery");
        addItem(R.id.attachment_document, "Document");
    }

    private void addItem(int id, String label) {
        TextView item = new TextView(getContext());
        item.setId(id);
        item.setText(label);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.onAttachmentItemClick(v.getId());
            }
        });
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Shows the items, or hides them when they are already shown (the anchor is the attach button).
     */
    public void reveal(View anchor) {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setOnAttachmentClick(AttachmentClickListener listener) {
        this.listener = listener;
    }
}
