/*
 * Lists a course's batches and creates new ones from subscribers who have no batch yet.
 * onCreateView reads the course id from the arguments, attaches a BatchAdapter over the course and
 * prepares one create-batch form. Tapping the form's subscriber row opens showSubscriberPicker,
 * which stores the picked ids in selectedSubscriberIds, and confirming the form calls createBatch.
 * The server reply replaces the course's subscriber and batch lists, which are pushed to the
 * adapter and to SessionHelper.currentCourse. The picker must be confirmed at least once before
 * createBatch sends anything.
 */
package app.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.channel.material.BatchAdapter;
import app.course.model.CourseDetail;
import app.course.model.MediaLink;
import app.course.model.Subscriber;
import app.course.selection.MultiSelectDialog;
import app.course.selection.SelectableItem;
import app.dialog.bottom.BottomDialog;
import app.session.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchListFragment extends Fragment {

    /**
     * Shared with the caller, and with SessionHelper.currentCourse after a create. Its batches and
     * subscribers lists are replaced, not edited, on each successful reply.
     */
    public final CourseDetail course;
    public String courseId;
    public BatchAdapter batchAdapter;

    /**
     * Null until the picker's Done is pressed. Afterwards it holds the last confirmed selection,
     * which is kept across later batch creations and replaced only by a new confirmation, not by
     * Cancel.
     */
    public JSONArray selectedSubscriberIds;

    public BatchListFragment(CourseDetail course) {
        this.course = course;
    }

    /**
     * Used when the system re-creates the fragment (process restore): a course with no batches
     * and no subscribers.
     */
    public BatchListFragment() {
        this(new CourseDetail());
        course.batches = new ArrayList<>();
        course.subscribers = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batch_list, container, false);

        Context context = view.getContext();
        // The fragment must be given arguments, or requireNonNull throws. A missing "course_id"
        // key leaves courseId null.
        Bundle args = Objects.requireNonNull(getArguments());
        courseId=args.getString("course_id");
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given the course object itself, and updateData is called on it after
        // every change to the course's lists.
        recyclerView.setAdapter(batchAdapter =new BatchAdapter(course,getActivity()));

        Button newBatchButton = view.findViewById(R.id.button_new_batch);

        LayoutInflater activityInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The form is inflated once per view and reused by every dialog opening, so typed text
        // persists between openings.
        @SuppressLint("InflateParams") View dialogView = activityInflater.inflate(R.layout.add_batch_view, null);

        LinearLayout addSubscribers = dialogView.findViewById(R.id.textInputLayoutUploadVideo);
        // Tapping this row opens the picker. Its choice is kept in selectedSubscriberIds until
        // createBatch reads it.
        addSubscribers.setOnClickListener(v-> showSubscriberPicker());

        EditText batchTitle = dialogView.findViewById(R.id.edt_batch_name);
        EditText batchDescription = dialogView.findViewById(R.id.edt_batch_description);

        newBatchButton.setOnClickListener(v-> showCreateBatchDialog(dialogView, batchTitle, batchDescription, v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // batchAdapter is null until onCreateView has run. After that, each resume redraws the
        // list from course.
        if (batchAdapter!=null){
            batchAdapter.updateData(course);
        }
    }

    /**
     * Shows the form in a non-cancelable BottomDialog. CREATE proceeds only when both title and
     * description are non-empty, dismissing the dialog before sending. Otherwise an error toast
     * shows and the dialog stays open. Whitespace-only text counts as non-empty.
     */
    public void showCreateBatchDialog(View dialogView, EditText batchTitle, EditText batchDescription, View view) {

        BottomDialog.Builder builder = new BottomDialog.Builder(getActivity());
        builder.title = "Create New Batch";
        builder.cancelable = false;
        builder.customView = dialogView;
        builder.paddingLeft = 0;
        builder.paddingRight = 0;
        builder.paddingTop = 0;
        builder.paddingBottom = 0;
        builder.okText = "CREATE";
        BottomDialog.Builder styledBuilder = builder
                .setButtonColor(R.color.colorPrimary)
                .setMessageColor(android.R.color.white);
        styledBuilder.okListener = v -> {
            if (!batchTitle.getText().toString().isEmpty() && !batchDescription.getText().toString().isEmpty()) {
                v.dismiss();
                createBatch(batchTitle.getText().toString(),
                        batchDescription.getText().toString());
            } else {
                FancyToast.makeText(getActivity(),"Title or description is empty",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
            }
        };
        styledBuilder.cancelText = "Exit";
        BottomDialog.Builder finalBuilder = styledBuilder.setNegTxtColor(R.color.colorAccent);
        // Exit only closes the dialog. The form's contents stay in the reused view.
        finalBuilder.cancelListener = BottomDialog::dismiss;
        finalBuilder.create();
    }

    /**
     * Builds the picker from course.subscribers and keeps only subscribers whose batchTitle is the
     * text "null", meaning they have no batch yet.
     */
    public final void showSubscriberPicker(){

        // This is the course's own list, so it reflects the subscribers from the latest
        // create-batch reply.
        final ArrayList<Subscriber> subscribers = course.subscribers;
        final ArrayList<SelectableItem> selectableSubscribers=new ArrayList<>();
        // Only subscribers not yet assigned to a batch can be picked.
        for(int i=0;i<subscribers.size();i++){
            if(subscribers.get(i).batchTitle.equals("null")){
                selectableSubscribers.add(
                        new SelectableItem(
                                Integer.parseInt(subscribers.get(i).id),
                                subscribers.get(i).subscribedOn,
                                subscribers.get(i).pricePaid,
                                subscribers.get(i).batchTitle,
                                subscribers.get(i).userName,
                                subscribers.get(i).userAvatar,
                                subscribers.get(i).batchId
                        )
                );
            }
        }

        // Caps the selection at 100: seven eligible subscribers allow up to seven picks, and 250
        // allow 100. With none eligible, the cap is 0 while minSelection is 1.
        int maxSelectionCount=selectableSubscribers.size()<100?
                selectableSubscribers.size():
                100;

        MultiSelectDialog multiSelectDialog = new MultiSelectDialog();

        multiSelectDialog.title = "Select Subscribers";
        multiSelectDialog.titleTextSize = 25.0F;
        multiSelectDialog.doneLabel = "Done";
        multiSelectDialog.cancelLabel = "Cancel";
        multiSelectDialog.minSelection = 1;
        multiSelectDialog.maxSelection = maxSelectionCount;
        multiSelectDialog.withItems(selectableSubscribers);
        multiSelectDialog.listener =
                new MultiSelectDialog.SelectionListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds) {
                        // Each confirmation starts a new array, so earlier picks are dropped
                        // rather than merged.
                        selectedSubscriberIds=new JSONArray();
                        for (int i=0;i<selectedIds.size();i++)
                            selectedSubscriberIds.put(selectedIds.get(i));
                    }

                    @Override
                    public void onCancelled() {
                        Log.d("FirebaseMessaging","Dialog cancelled");
                    }
                };
        multiSelectDialog.show(requireActivity().getSupportFragmentManager(),"multiSelectDialog");
    }
    public final void createBatch(
                                String batchTitle,
                                String batchDescription
                            ){
        // Without a confirmed selection, nothing is sent and an error toast shows. The form has
        // already been dismissed by then.
        if(selectedSubscriberIds!=null) {
            StringRequest request =
                    new StringRequest(
                            Request.Method.POST,
                            "https://backend.example/channel/create_batch/",
                            response ->
                            {
                                String TAG = "FirebaseMessaging";
                                try {
                                    Log.d(TAG, "Response stringRequestCourseData -> " + response);
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // The reply must hold both arrays. Subscribers are replaced
                                    // before the batches are read, so a reply missing
                                    // "course_batches" leaves the new subscribers with the old
                                    // batches and shows the error toast.
                                    JSONArray actualSubscribe = jsonResponse.getJSONArray("course_subscriber");
                                    course.subscribers = parseSubscribers(actualSubscribe);
                                    JSONArray courseBatches = jsonResponse.getJSONArray("course_batches");
                                    course.batches = parseBatches(courseBatches);
                                    batchAdapter.updateData(course);
                                    // Stores the updated course object in
                                    // SessionHelper.currentCourse.
                                    SessionHelper.currentCourse = course;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "stringRequestCourseData Error " + e.getLocalizedMessage());
                                    Toast.makeText(getActivity(), "an error occurred", Toast.LENGTH_SHORT).show();
                                }
                            },
                            error -> {
                            }
                    ){
                        @Override
                        public Map<String,String> getParams(){
                            String TAG = "FirebaseMessaging";
                            Map<String,String> parameter=new HashMap<>();
                            parameter.put("course_id", courseId);
                            // subscribers_id is sent as JSON text wrapping the id array, so picks
                            // 4 and 9 give {"subscribers":[4,9]}.
                            JSONObject subscribers = new JSONObject();
                            try {
                                subscribers.put("subscribers", selectedSubscriberIds);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            parameter.put("subscribers_id", subscribers.toString());
                            parameter.put("batch_title", batchTitle);
                            parameter.put("batch_description",batchDescription);
                            Log.d(TAG, "fetchNewVideos params -" + parameter);
                            return parameter;
                        }
                        @Override
                        public Map<String, String> getHeaders() {
                            return SessionHelper.getAuthHeaders(getActivity());
                        }
                    };

            InANutshell
                    .getInstance()
                    .addToRequestQueue(request);

        }
        else
            FancyToast.makeText(getActivity(),"No subscribers selected",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();

    }

    /**
     * Turns each batch object into a MediaLink from its title, description, created_on and id
     * strings. A JSON error stops the loop and returns the items read so far: if the second of
     * three entries lacks "description", one MediaLink comes back. getString returns JSON numbers
     * in their string form.
     */
    public final ArrayList<MediaLink> parseBatches(JSONArray actualBatches){
        ArrayList<MediaLink> mediaLinks=new ArrayList<>();
        try{
            for(int i=0;i<actualBatches.length();i++){
                JSONObject jsonObject=actualBatches.getJSONObject(i);
                MediaLink mediaLink=new MediaLink(
                        jsonObject.getString("title"),
                        jsonObject.getString("description"),
                        jsonObject.getString("created_on"),
                        jsonObject.getString("id")
                );
                mediaLinks.add(mediaLink);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return mediaLinks;
    }
    /**
     * Reads each subscriber's seven string fields in the order the Subscriber constructor takes
     * them. As in parseBatches, the first bad entry ends the loop and the earlier entries are
     * kept. A JSON null batch_title comes back from getString as the text "null", which the picker
     * treats as having no batch.
     */
    public final ArrayList<Subscriber> parseSubscribers(JSONArray actualSubscribe){
        ArrayList<Subscriber> subscribers=new ArrayList<>();
        try{
            for(int i=0;i<actualSubscribe.length();i++){
                JSONObject jsonObject=actualSubscribe.getJSONObject(i);
                Subscriber subscriber=new Subscriber(
                        jsonObject.getString("id"),
                        jsonObject.getString("subscribed_on"),
                        jsonObject.getString("price_paid"),
                        jsonObject.getString("batch_title"),
                        jsonObject.getString("user_name"),
                        jsonObject.getString("user_avatar"),
                        jsonObject.getString("batch_id")
                );
                subscribers.add(subscriber);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return subscribers;
    }
}
