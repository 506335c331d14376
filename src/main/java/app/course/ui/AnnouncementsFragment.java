/*
 * Shows a course's announcements and lets an author post a new one. onViewCreated wires the shared
 * announcements list into a NotificationAdapter and, when allowed, shows a button that opens a
 * text-input dialog. Confirming the dialog calls sendAnnouncement, whose server reply is put first
 * in the list and shown. announcementAdapter is set only in onViewCreated, so sendAnnouncement's
 * reply handler needs the view to have been created first.
 */
package app.course.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import app.course.model.NamedEntry;
import app.course.adapter.NotificationAdapter;
import app.session.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementsFragment extends Fragment {

    /**
     * The list passed in is used directly as the adapter's data, so new announcements added here
     * also appear in the caller's list.
     */
    public final ArrayList<NamedEntry> announcements;
    public final Boolean canAnnounce;
    public final String courseId;
    // Resolves to "java.lang.String"; used as log and request queue tag.
    public final String TAG = "activity".getClass().getName();

    /**
     * Together with canAnnounce, this decides whether the new-announcement button shows. Both are
     * boxed Booleans and must be non-null when onViewCreated unboxes them.
     */
    public Boolean isAuthor;
    public NotificationAdapter announcementAdapter;

    public AnnouncementsFragment(
                                        ArrayList<NamedEntry> announcements,
                                        String courseId,
                                        Boolean isAuthor,
                                        Boolean canAnnounce
                                ){
        this.announcements=announcements;
        this.canAnnounce=canAnnounce;
        this.isAuthor=isAuthor;
        this.courseId=courseId;
    }

    /**
     * Used when the system re-creates the fragment (process restore): no announcements, and no
     * announce button.
     */
    public AnnouncementsFragment() {
        this(new ArrayList<>(), null, false, false);
    }

    /**
     * Posts the message with the course id and queues the request under TAG. On a reply it builds
     * a NamedEntry whose name is the returned message and whose value is the timestamp. It puts
     * that entry first in the list so it appears at the top, then refreshes every row.
     */
    public final void sendAnnouncement(String newAnnouncementMessage){

        StringRequest announcementRequest =
                new StringRequest(Request.Method.POST,
                        "https://backend.example/notification/make_announcement/",
                        response -> {
                            Log.d(TAG, "Request successful - 1010111");
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                NamedEntry newAnnouncement = new NamedEntry();
                                // The id's value is discarded, but the call still makes an "id"
                                // field required. Without it, the catch skips the insert and no
                                // toast shows.
                                jsonResponse.getString("id");
                                newAnnouncement.name = jsonResponse.getString("message");
                                newAnnouncement.value = jsonResponse.getString("timestamp");
                                announcements.add(0,newAnnouncement);
                                announcementAdapter.notifyDataSetChanged();
                                Toast.makeText(getContext(),"Announcement send successfully!",Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        },
                        error -> {
                        }
                ){
                    @Override
                    public Map<String,String> getParams(){
                        Map<String,String> parameter=new HashMap<>();
                        parameter.put("message", newAnnouncementMessage);
                        parameter.put("course_id",courseId);
                        Log.e(TAG + "params -", parameter.toString());
                        return parameter;
                    }
                    @Override
                    public Map<String, String> getHeaders() {
                        // Headers come from the hosting activity at the time Volley prepares the
                        // request, not when sendAnnouncement is called.
                        return SessionHelper.getAuthHeaders(getActivity());
                    }
                };

        InANutshell.getInstance()
                .addToRequestQueueWithTag(announcementRequest,TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcements, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        final NestedScrollView scrollView = view.findViewById(R.id.scrollView);

        final Button newAnnouncementButton = view.findViewById(R.id.button_new_announcement);
        final RecyclerView recyclerAnnouncements = view.findViewById(R.id.recycler_announcements);

        // The adapter wraps the same announcements list, so sendAnnouncement only needs
        // notifyDataSetChanged after editing it.
        announcementAdapter = new NotificationAdapter(announcements,2);
        // Declares that item changes do not alter the RecyclerView's own size.
        recyclerAnnouncements.setHasFixedSize(true);
        recyclerAnnouncements.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerAnnouncements.setAdapter(announcementAdapter);

        // The button shows only when isAuthor and canAnnounce are both true. isAuthor picks
        // visible or gone, and a false canAnnounce hides the button afterwards in either case.
        if(isAuthor)
        {
            newAnnouncementButton.setVisibility(View.VISIBLE);
            newAnnouncementButton.setOnClickListener(v->{
                showNewAnnouncementDialog(view, v);
            });
        }
        else{
            newAnnouncementButton.setVisibility(View.GONE);
            newAnnouncementButton.setOnClickListener(v-> {
                Toast.makeText(getContext(),
                        "You Discovered Author Only feature!",
                        Toast.LENGTH_SHORT)
                        .show();
                Log.d(TAG, "User discovered Author Only feature -> new announcement button");
            });
        }

        if(!canAnnounce){
            newAnnouncementButton.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a fresh LovelyTextInputDialog each time. Confirm hands the typed text to
     * sendAnnouncement exactly as entered, empty text included, and Cancel just closes the dialog.
     */
    public void showNewAnnouncementDialog(View view, View v){
        com.yarolegovich.lovelydialog.LovelyTextInputDialog announcementDialog =
                new com.yarolegovich.lovelydialog.LovelyTextInputDialog(view.getContext())
                        .setTopColorRes(R.color.colorPrimaryBackground);

        announcementDialog.setTitle("New Announcement");
        announcementDialog.setMessage(" ");
        announcementDialog.setIcon(R.drawable.app_icon);
        announcementDialog
                .setConfirmButton(
                        "Confirm",
                        this::sendAnnouncement
                )
                .setNegativeButton(
                        "Cancel",
                        cancelView -> {
                        }
                )
                .show();
    }

}
