/*
 * Binds a list of Author records into RecyclerView rows using one of two card layouts fixed at
 * construction. onCreateViewHolder inflates the layout for the current layoutType, and the inner
 * holder looks up the view ids of that same layout, so both must read the same value.
 * onBindViewHolder then fills the texts, loads the avatar through Picasso and wires taps that open
 * the author detail screen with the author's id.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;
import com.jaldevik.shrikrupascienceacademy.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.course.model.Author;

import java.util.ArrayList;

public class AuthorsAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from the caller, so rows reflect the caller's list and its current size.
     */
    public final ArrayList<Author> authors;
    /**
     * Chooses both the inflated layout and the set of view ids the holder resolves. Values 1
     * (compact card) and 2 (list card with course and student counts) are handled.
     */
    public final int layoutType;

    public AuthorsAdapter(ArrayList<Author> authors, int layoutType) {
        this.authors = authors;
        this.layoutType = layoutType;
    }

    /**
     * Inner rather than static so its constructor can read the adapter's layoutType. Fields not
     * resolved for the active layout stay null, e.g. coursesText and studentsText under layout 1,
     * so bind code must only touch the fields of its own branch.
     */
    public class AuthorViewHolder extends RecyclerView.ViewHolder {
        public TextView usernameText;
        public ImageView avatarView;
        public TextView ratingText;
        public TextView coursesText;
        public TextView studentsText;
        public ImageView cardImage;
        public RelativeLayout cardLayout;

        public AuthorViewHolder(View itemView) {
            super(itemView);

            if (layoutType == 1) {
                usernameText = itemView.findViewById(R.id.textview_instructor_username);
                avatarView = itemView.findViewById(R.id.imageview_instructor_avatar);
                ratingText = itemView.findViewById(R.id.textview_instructor_rating);
                // In layout 1 the avatar itself is the tap target, so cardImage points at the same
                // view as avatarView.
                cardImage = avatarView;
                cardLayout = itemView.findViewById(R.id.authors_card_rel1);
            }
            if(layoutType == 2){
                avatarView = itemView.findViewById(R.id.imageview_instructor_avatar);
                usernameText = itemView.findViewById(R.id.textview_instructor_username);
                ratingText = itemView.findViewById(R.id.textview_instructor_rating);
                coursesText = itemView.findViewById(R.id.textview_instructor_courses_count);
                studentsText = itemView.findViewById(R.id.textview_instructor_students_count);
                cardImage = itemView.findViewById(R.id.card_authors_list);
                cardLayout = itemView.findViewById(R.id.authors_card_rel2);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        if (layoutType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.authors_card, parent, false);
        }
        if (layoutType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.authors_list_card, parent, false);
        }
        return new AuthorViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AuthorViewHolder authorViewHolder = (AuthorViewHolder) holder;

        // position comes from RecyclerView and lies in 0 to getItemCount() - 1, matching the list
        // size.
        final Author author = authors.get(position);

        if (layoutType == 1) {
            authorViewHolder.usernameText.setText(author.username);

            // Concatenating with an empty string turns a null avatarUrl into the text "null"
            // instead of passing null to Picasso. fit() scales the image to the target view's
            // measured size, and a failed load shows the white avatar drawable.
            RequestCreator avatarRequest = Picasso.get().load("" + author.avatarUrl);
            avatarRequest.fit();
            avatarRequest.error(R.drawable.ic_avatar_white);
            avatarRequest.into(authorViewHolder.avatarView, null);

            authorViewHolder.ratingText.setText(author.rating);

            // Layout 1 opens the detail screen from the avatar tap only. FLAG_ACTIVITY_NEW_TASK
            // lets startActivity run from the root view's context even when that context is not an
            // Activity.
            authorViewHolder.cardImage.setOnClickListener(view -> {
                Intent intent = new Intent(view.getRootView().getContext(), AuthorsDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // AuthorsDetail reads the author through this "author_id" extra, so the key must
                // stay in step with that screen.
                intent.putExtra("author_id", author.id);
                view.getRootView().getContext().startActivity(intent);
            });
        }
        if (layoutType == 2) {
            RequestCreator avatarRequest = Picasso.get().load("" + author.avatarUrl);
            avatarRequest.fit();
            avatarRequest.error(R.drawable.ic_avatar_white);
            avatarRequest.into(authorViewHolder.avatarView, null);

            authorViewHolder.usernameText.setText(author.username);
            // The rating is followed by a literal "(5.0)", so a rating of "4.2" reads "4.2(5.0)".
            authorViewHolder.ratingText.setText(author.rating + "(5.0)");
            authorViewHolder.coursesText.setText("4 Courses");
            authorViewHolder.studentsText.setText(author.studentCount + " Students");

            // Layout 2 registers the same detail-opening action on both the row layout and the
            // card image, so tapping either one sends the same author_id.
            authorViewHolder.cardLayout.setOnClickListener(view -> {
                Intent intent = new Intent(view.getRootView().getContext(), AuthorsDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("author_id", author.id);
                view.getRootView().getContext().startActivity(intent);
            });

            authorViewHolder.cardImage.setOnClickListener(view -> {
                Intent intent = new Intent(view.getRootView().getContext(), AuthorsDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("author_id", author.id);
                view.getRootView().getContext().startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }
}
