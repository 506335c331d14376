/*
 * Shows one batch of a course in a bottom dialog and drives edits to it. The constructor filters
 * the course's subscribers down to this batch, fills the title, the description with a student
 * count, the date and the list, wires the buttons and creates the dialog. Edit opens a second
 * dialog whose Update button calls updateBatch, and that response goes to onBatchUpdated. The add
 * and remove buttons open a MultiSelectDialog whose listener sends a request answered by
 * onSubscribersAdded or onSubscribersRemoved. Each response handler reparses the course from JSON
 * with the parse helpers, stores it in SessionHelper.currentCourse and hands it to the
 * BatchAdapter.
 */
package app.course.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.material.BatchAdapter;
import app.channel.material.SubscriberAdapter;
import app.course.model.CourseDetail;
import app.course.model.LiveSession;
import app.course.model.MediaLink;
import app.course.model.Subscriber;
import app.course.selection.MultiSelectDialog;
import app.course.selection.SelectableItem;
import app.dialog.bottom.BottomDialog;
import app.session.SessionHelper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog showing a batch's details and its subscribers.
 */
public class BatchDetailsView {

    /**
     * Both labels are rewritten by onBatchUpdated with the edited values.
     */
    public final TextView descriptionView;
    public final TextView titleView;
    /**
     * Its id selects the subscribers shown and offered for removal, and both request classes read
     * it through this field.
     */
    public final MediaLink batch;
    /**
     * Used for inflating, toasts and auth headers. showEditBatchDialog and both pickers cast it to
     * FragmentActivity, so it must be one for those paths.
     */
    public final Context context;
    /**
     * Mutable course object: the response handlers reassign its subscribers, batches and, on edit,
     * liveSessions fields, then publish it.
     */
    public final CourseDetail course;
    /**
     * Built in the constructor; add and remove responses dismiss it when it is non-null.
     */
    public final BottomDialog detailsDialog;
    /**
     * Same list object as course.subscribers at construction. Later reassignments of
     * course.subscribers don't reach this final field, so the add and remove pickers always draw
     * from this snapshot.
     */
    public final ArrayList<Subscriber> subscribers;
    /**
     * Copies of the subscribers whose batchId equals batch.id. It is filled in the constructor
     * and rebuilt from the course an edit response returns; add and remove responses close the
     * dialog instead.
     */
    public ArrayList<Subscriber> filteredSubscribers;
    /**
     * Stays null when the course had no subscribers at construction, which is why onBatchUpdated
     * checks it before refreshing.
     */
    public SubscriberAdapter subscriberAdapter;
    /**
     * Receives the updated course after each successful response.
     */
    public final BatchAdapter courseCallback;

    /**
     * Reads course.subscribers once here, so the course must carry a non-null subscribers list
     * when this runs.
     */
    public BatchDetailsView(CourseDetail course,
                            MediaLink batch,
                            BatchAdapter listener,
                            Context context) {

        final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.course = course;
        this.batch = batch;
        this.courseCallback = listener;
        this.context = context;
        subscribers = course.subscribers;
        filteredSubscribers = new ArrayList<Subscriber>();


        // Keeps only this batch's subscribers, matched by batchId against batch.id. With 5
        // course subscribers of which 2 match, the description ends in "Student Count: 2".
        for (int i = 0; i < subscribers.size(); i++) {
            if ((subscribers.get(i).batchId).equals(batch.id)) {
                // Fresh Subscriber copies, so the filtered list shares no entries with the course
                // snapshot.
                filteredSubscribers.add(new Subscriber(subscribers.get(i).id,subscribers.get(i).subscribedOn, subscribers.get(i).pricePaid, subscribers.get(i).batchTitle, subscribers.get(i).userName, subscribers.get(i).userAvatar, subscribers.get(i).batchId));
            }
        }

        // Inflated with no parent because the view becomes the dialog's custom view.
        View view = inflater.inflate(R.layout.batch_contents, null);

        titleView = view.findViewById(R.id.textview_batch_title);
        descriptionView = view.findViewById(R.id.textview_description);

        TextView dateView = view.findViewById(R.id.textview_subscribed_on);

        // batch.title is shown as the title, batch.description as the description and batch.createdOn in the
        // date field. updateBatch sends batch.id as batch_id.
        titleView.setText(batch.title);
        descriptionView.setText(batch.description + "\nStudent Count: " + filteredSubscribers.size());
        dateView.setText(batch.createdOn);

        Button editButton = view.findViewById(R.id.edit_batch_btn);
        Button back_button = view.findViewById(R.id.back_button);
        // The layout's back button is hidden and gets no listener.
        back_button.setVisibility(View.GONE);

        editButton.setOnClickListener(v -> showEditBatchDialog());

        final Button addSubscribersBtn = view.findViewById(R.id.add_subscribers_btn);
        final Button removeSubscribersBtn = view.findViewById(R.id.remove_subscribers_btn);

        addSubscribersBtn.setOnClickListener(this::onAddSubscribersClicked);
        removeSubscribersBtn.setOnClickListener(this::onRemoveSubscribersClicked);

        RecyclerView subscribersList = view.findViewById(R.id.list);
        subscribersList.setLayoutManager(new LinearLayoutManager(context));
        // The check is on all course subscribers, not the filtered list: a course with subscribers
        // but none in this batch still gets an adapter, over an empty list.
        if (!subscribers.isEmpty()) {
            subscriberAdapter = new SubscriberAdapter(filteredSubscribers, context,false);
            // The adapter wraps filteredSubscribers, the same list that onBatchUpdated later
            // clears and refills.
            subscribersList.setAdapter(subscriberAdapter);
        } else {
            Log.e("ListEmpty", "courseSubscriberemptylist");
        }

        BottomDialog.Builder detailsDialogBuilder = new BottomDialog
                .Builder(context);
        detailsDialogBuilder.title = "Batch Details";
        detailsDialogBuilder.autoDismiss = true;
        detailsDialogBuilder.customView = view;
        detailsDialogBuilder.paddingLeft = 0;
        detailsDialogBuilder.paddingRight = 0;
        detailsDialogBuilder.paddingTop = 0;
        detailsDialogBuilder.paddingBottom = 0;
        // Kept in a field so the add and remove response handlers can dismiss it.
        detailsDialog = detailsDialogBuilder.create();
    }

    /**
     * Factory that just calls the constructor.
     */
    public static BatchDetailsView newInstance(CourseDetail course,
                                               MediaLink batch,
                                               BatchAdapter listener,
                                               Context context) {
        return new BatchDetailsView(course, batch, listener, context);
    }

    /**
     * Opens an edit form prefilled with the batch's current title and description, reusing the
     * add-batch layout with its upload section hidden.
     */
    public final void showEditBatchDialog() {

        final LayoutInflater inflater = (LayoutInflater)
                ((FragmentActivity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.add_batch_view, null);

        LinearLayout video = view.findViewById(R.id.textInputLayoutUploadVideo);
        video.setVisibility(View.GONE);
        EditText edtNewTitle = view.findViewById(R.id.edt_batch_name);
        edtNewTitle.setText(batch.title);
        EditText edtDesc = view.findViewById(R.id.edt_batch_description);
        edtDesc.setText(batch.description);
        final BottomDialog.Builder detailsDialogBuilder = new BottomDialog
                .Builder(context);
        detailsDialogBuilder.title = "Update Batch";
        // With autoDismiss off, the Update handler dismisses the form itself, and only after
        // validation passes.
        detailsDialogBuilder.autoDismiss = false;
        detailsDialogBuilder.customView = view;
        detailsDialogBuilder.paddingLeft = 0;
        detailsDialogBuilder.paddingRight = 0;
        detailsDialogBuilder.paddingTop = 0;
        detailsDialogBuilder.paddingBottom = 0;

        detailsDialogBuilder.okText = "Update";
        detailsDialogBuilder.setButtonColor(R.color.colorPrimary);
        detailsDialogBuilder.setMessageColor(android.R.color.white);

        // Reads both fields when Update is pressed, so the sent values are whatever is typed at
        // that moment.
        detailsDialogBuilder.okListener = (dialog) -> {

            String newTitle = edtNewTitle.getText().toString();
            String newDes = edtDesc.getText().toString();

            // Both fields are required: title "Algebra" with an empty description shows the error
            // toast and leaves the form open.
            if (newTitle.isEmpty() || newDes.isEmpty()) {
                FancyToast.makeText(context, "Title or description is empty", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            } else {
                dialog.dismiss();
                updateBatch(newTitle, newDes);

            }

        };
        detailsDialogBuilder.cancelText = "Exit";
        detailsDialogBuilder.setTitleColor(R.color.colorAccent);
        // Exit closes the form without sending anything.
        detailsDialogBuilder.cancelListener = BottomDialog::dismiss;
        detailsDialogBuilder.create();

    }


    /**
     * POSTs the new title and description as form fields for the batch identified by batch.id.
     * The response carries the refreshed course and is handled by onBatchUpdated.
     */
    public final void updateBatch(String newTitle, String newDes) {
        // Volley calls the lambda only on success; failures go to NoOpErrorListener. Headers come
        // from the session, as in the add and remove requests.
        final StringRequest stringRequestCourseData = new StringRequest(Request.Method.POST,
                "https://api.example/channel/edit_batch/",
                response -> onBatchUpdated(newDes, newTitle, response),
                NoOpErrorListener.INSTANCE) {

            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(context);
            }

            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // newTitle and newDes are captured from updateBatch's arguments, so the sent
                // values match what onBatchUpdated later shows.
                params.put("batch_id", batch.id);
                params.put("batch_title", newTitle);
                params.put("batch_description", newDes);

                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params);
                return params;
            }
        };
        // Adding request to request queue
        InANutshell.getInstance().addToRequestQueue(stringRequestCourseData);
    }

    /**
     * Parses the returned course in order. course_subscriber and course_batches are required: if
     * course_batches is missing, the subscribers have already been replaced when the JSONException
     * jumps to the toast, and nothing after it is updated.
     */
    public void onBatchUpdated(final String newDes, final String newTitle, String response) {
        try {
            Log.d("FirebaseMessaging",  "Response stringRequestCourseData -> " + response);
            JSONObject courseDetailsJson = new JSONObject(response);
            JSONArray subscribersArray = courseDetailsJson.getJSONArray("course_subscriber");
            course.subscribers = parseSubscribers(subscribersArray);
            JSONArray batchesArray = courseDetailsJson.getJSONArray("course_batches");
            course.batches = parseBatches(batchesArray);
            // course_meeting is optional: any failure here leaves course.liveSessions as it was,
            // and the update carries on.
            try {
                JSONArray meetingArray = courseDetailsJson.getJSONArray("course_meeting");
                course.liveSessions = parseMeetings(meetingArray);
            } catch (Exception e){
                // Do nothing
            }

            if (subscriberAdapter != null) {
                // The reply lists the whole course's subscribers; the dialog shows this batch's.
                filteredSubscribers.clear();
                for (Subscriber subscriber : course.subscribers) {
                    // Unlike the constructor, this keeps the parsed objects themselves rather than
                    // copies. With batch.id "12" and three of eight returned subscribers in batch
                    // 12, the list ends with those three.
                    if (subscriber.batchId.equals(batch.id)) filteredSubscribers.add(subscriber);
                }
                subscriberAdapter.subscribers = filteredSubscribers;
                subscriberAdapter.notifyDataSetChanged();
            }
            // Publishes the course through the static SessionHelper.currentCourse field, then
            // tells the BatchAdapter.
            SessionHelper.currentCourse = course;
            courseCallback.updateData(course);
            // The labels take the submitted values, not the response. The description is set
            // without the "Student Count" line that the constructor appended.
            descriptionView.setText(newDes);
            titleView.setText(newTitle);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("FirebaseMessaging",  "stringRequestCourseData Error " + e.getLocalizedMessage());
            Toast.makeText(context, "an error occurred", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Offers course subscribers whose batchTitle is the literal text "null", taken from the
     * construction-time snapshot. Each id must parse as an int, or Integer.parseInt throws before
     * the picker opens.
     */
    public void onAddSubscribersClicked(View view) {
        final ArrayList<SelectableItem> items = new ArrayList<>();

        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i).batchTitle.equals("null")) {
                items.add(new SelectableItem(Integer.parseInt(subscribers.get(i).id), subscribers.get(i).subscribedOn, subscribers.get(i).pricePaid, subscribers.get(i).batchTitle, subscribers.get(i).userName, subscribers.get(i).userAvatar, subscribers.get(i).batchId));
            }
        }

        // Selection is capped at 100: 40 candidates allow 40, 250 allow 100, and no candidates
        // give a maximum of 0 against a minimum of 1.
        int maxSelectionCount = (items.size() < 100) ? items.size() : 100;

        final MultiSelectDialog multiSelectDialog = new MultiSelectDialog();
        multiSelectDialog.title = "Select Subscribers"; //setting title for dialog
        multiSelectDialog.titleTextSize = 25.0F;
        multiSelectDialog.doneLabel = "Done";
        multiSelectDialog.cancelLabel = "Cancel";
        multiSelectDialog.minSelection = 1;
        multiSelectDialog.maxSelection = maxSelectionCount;
        multiSelectDialog.withItems(items);
        // The listener turns the chosen ids into an AddSubscribersRequest whose response reaches
        // onSubscribersAdded.
        multiSelectDialog.listener = new AddSubscribersListener(this);
        multiSelectDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "multiSelectDialog");
    }

    /**
     * Offers the members of this batch, the same set the constructor counted, again from the
     * snapshot and with int-parsed ids.
     */
    public void onRemoveSubscribersClicked(View view) {

        final ArrayList<SelectableItem> items = new ArrayList<>();

        for (int i = 0; i < subscribers.size(); i++) {
            if ((subscribers.get(i).batchId).equals(batch.id)) {
                items.add(new SelectableItem(Integer.parseInt(subscribers.get(i).id), subscribers.get(i).subscribedOn, subscribers.get(i).pricePaid, subscribers.get(i).batchTitle, subscribers.get(i).userName, subscribers.get(i).userAvatar, subscribers.get(i).batchId));
            }
        }

        int maxSelectionCount = (items.size() < 100) ? items.size() : 100;

        final MultiSelectDialog multiSelectDialog = new MultiSelectDialog();
        multiSelectDialog.title = "Select Subscribers"; //setting title for dialog
        multiSelectDialog.titleTextSize = 25.0F;
        multiSelectDialog.doneLabel = "Done";
        multiSelectDialog.cancelLabel = "Cancel";
        multiSelectDialog.minSelection = 1;
        multiSelectDialog.maxSelection = maxSelectionCount;
        multiSelectDialog.withItems(items);
        // Picks go to a RemoveSubscribersRequest and then to onSubscribersRemoved.
        multiSelectDialog.listener = new RemoveSubscribersListener(this);
        multiSelectDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "multiSelectDialog");
    }

    /**
     * Dismisses the details dialog first, so it closes even if the response fails to parse, then
     * reparses the course and publishes it.
     */
    public void onSubscribersAdded(String response) {
        if (detailsDialog != null) {
            detailsDialog.dismiss();
        }
        try {
            Log.d("FirebaseMessaging",  "Response stringRequestCourseData -> " + response);
            JSONObject courseDetailsJson = new JSONObject(response);
            JSONArray subscribersArray = courseDetailsJson.getJSONArray("course_subscriber");
            // course_subscriber and course_batches are both required; a missing key throws
            // JSONException, which is caught below and shows a toast.
            course.subscribers = parseSubscribers(subscribersArray);
            JSONArray batchesArray = courseDetailsJson.getJSONArray("course_batches");
            course.batches = parseBatches(batchesArray);
            // The adapter is pointed at the whole course's subscriber list, not one filtered to
            // this batch; the dialog is already dismissed at this point.
            subscriberAdapter.subscribers = course.subscribers;
            subscriberAdapter.notifyDataSetChanged();
            SessionHelper.currentCourse = course;
            courseCallback.updateData(course);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("FirebaseMessaging",  "stringRequestCourseData Error " + e.getLocalizedMessage());
            Toast.makeText(context, "an error occurred", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds MediaLink objects from title, description, created_on and id. A JSONException stops
     * the loop and returns what was parsed so far: with three entries where the second lacks id,
     * the result holds only the first.
     */
    public final ArrayList<MediaLink> parseBatches(JSONArray batchesArray) {
        final ArrayList<MediaLink> mediaLinks = new ArrayList<>();
        try {
            for (int i = 0; i < batchesArray.length(); i++) {
                JSONObject mediaJson = batchesArray.getJSONObject(i);
                mediaLinks.add(new MediaLink(
                        mediaJson.getString("title"),
                        mediaJson.getString("description"),
                        mediaJson.getString("created_on"),
                        mediaJson.getString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaLinks;
    }


    /**
     * Handles the remove response with the same steps as onSubscribersAdded, except the listener is
     * told before the adapter is refreshed.
     */
    public void onSubscribersRemoved(String response) {
        if (detailsDialog != null) {
            detailsDialog.dismiss();
        }
        try {
            Log.d("FirebaseMessaging",  "Response stringRequestCourseData -> " + response);
            JSONObject courseDetailsJson = new JSONObject(response);
            JSONArray subscribersArray = courseDetailsJson.getJSONArray("course_subscriber");
            course.subscribers = parseSubscribers(subscribersArray);
            JSONArray batchesArray = courseDetailsJson.getJSONArray("course_batches");
            course.batches = parseBatches(batchesArray);
            SessionHelper.currentCourse = course;
            courseCallback.updateData(course);
            subscriberAdapter.subscribers = course.subscribers;
            subscriberAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("FirebaseMessaging",  "stringRequestCourseData Error " + e.getLocalizedMessage());
            Toast.makeText(context, "an error occurred", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same partial-result rule as parseBatches. duration is read with getLong and the other eight
     * fields as strings, so each entry needs all nine keys.
     */
    public final ArrayList<LiveSession> parseMeetings(JSONArray sessionsArray) {
        final ArrayList<LiveSession> liveSessions = new ArrayList<>();
        try {

            for (int i = 0; i < sessionsArray.length(); i++) {
                JSONObject sessionsJson = sessionsArray.getJSONObject(i);
                liveSessions.add(new LiveSession(
                        sessionsJson.getString("title"),
                        sessionsJson.getString("description"),
                        sessionsJson.getString("schedule_on"),
                        sessionsJson.getString("id"),
                        sessionsJson.getString("meeting_start_time"),
                        sessionsJson.getString("status"),
                        sessionsJson.getString("batch_id"),
                        sessionsJson.getString("batch_title"),
                        sessionsJson.getLong("duration")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return liveSessions;
    }

    /**
     * Same partial-result rule. The local list shadows the subscribers field, which this method
     * does not touch.
     */
    public final ArrayList<Subscriber> parseSubscribers(JSONArray subscribersArray) {
        final ArrayList<Subscriber> subscribers = new ArrayList<>();
        try {

            for (int i = 0; i < subscribersArray.length(); i++) {
                JSONObject subscriberJson = subscribersArray.getJSONObject(i);
                subscribers.add(new Subscriber(
                        subscriberJson.getString("id"),
                        subscriberJson.getString("subscribed_on"),
                        subscriberJson.getString("price_paid"),
                        subscriberJson.getString("batch_title"),
                        subscriberJson.getString("user_name"),
                        subscriberJson.getString("user_avatar"),
                        subscriberJson.getString("batch_id")
                ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subscribers;
    }


}
