/*
 * Lists a course's live sessions in a RecyclerView and gives enrolled creators a bottom-sheet form
 * to schedule a new one. onCreateView builds the list and the form once. The spinner and picker
 * listeners store the chosen batch, date and times in fields, which the OK handler checks before
 * createMeeting posts them with Volley. onMeetingCreated parses the returned meeting array into
 * LiveSession objects and hands the course back to the adapter, while onResume reloads from
 * SessionHelper.currentCourse when that holds sessions. The OK button is disabled while a request
 * is in flight, and each of the two response callbacks re-enables it.
 */
package app.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.channel.material.MeetingAdapter;
import app.course.model.CourseDetail;
import app.course.model.LiveSession;
import app.dialog.bottom.BottomDialog;
import app.session.SessionHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Lists a course's live sessions. Enrolled users who may create get a dialog to schedule a class.
 * The server's reply replaces course.liveSessions.
 */
public class CourseMeetingsFragment extends Fragment {

    /**
     * The same object is given to MeetingAdapter; onMeetingCreated replaces its liveSessions
     * before calling refreshCourse.
     */
    public final CourseDetail course;
    /**
     * This value is unboxed in onCreateView, so it must not be null.
     */
    public final Boolean canCreate;
    public MeetingAdapter meetingAdapter;
    /**
     * Holds the full spinner label, batch id and title joined by a space, and stays null until the
     * spinner reports a selection.
     */
    public String selectedBatch;
    /**
     * The three schedule fields are set by the picker callbacks, and each stays null until its
     * picker is confirmed, which the OK handler checks.
     */
    public String startTime;
    public String meetingDate;
    public String endTime;
    public AVLoadingIndicatorView loader;
    public View dialogView;

    public CourseMeetingsFragment(CourseDetail course, Boolean canCreate) {
        this.course = course;
        this.canCreate = canCreate;
    }

    /**
     * Used when the system re-creates the fragment (process restore): a course with no classes
     * and no batches, and no schedule button.
     */
    public CourseMeetingsFragment() {
        this(new CourseDetail(), false);
        course.isEnrolled = false;
        course.batches = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_list, container, false);

        Context context = view.getContext();

        // Throws a NullPointerException if the fragment was added without an arguments bundle.
        Objects.requireNonNull(getArguments()).getString("course_id");
        // Both views are looked up in the activity's layout, not the fragment's, so findViewById
        // returns null if the host lacks these ids.
        loader = requireActivity().findViewById(R.id.avi);
        dialogView = getActivity().findViewById(R.id.dialog_view);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // MeetingAdapter receives the course next, so an empty list is put in place first when the
        // course carries none.
        if (course.liveSessions == null) {
            course.liveSessions = new ArrayList<LiveSession>();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        meetingAdapter = new MeetingAdapter(this.course, getActivity(), canCreate);
        recyclerView.setAdapter(meetingAdapter);

        final Button fabNewBatch = view.findViewById(R.id.button_new_batch);

        // The schedule button stays visible only when the user both may create and is enrolled;
        // failing either check hides it.
        if (!canCreate) {
            fabNewBatch.setVisibility(View.GONE);
        }
        if (!course.isEnrolled) {
            fabNewBatch.setVisibility(View.GONE);
        }

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The form is inflated once per view creation and reused each time the dialog opens, so
        // typed text and picked values carry over between openings.
        View mView = layoutInflaterAndroid.inflate(R.layout.add_meeting_view, null);

        // Each entry starts with the batch id, followed by a space
        List<String> spinnerArray = new ArrayList<>();
        // course.batches must be non-null. A batch id must not contain a space, since only the
        // first space-separated token is sent.
        for (int i = 0; i < course.batches.size(); i++) {
            // For example, a batch with id 12 and title Physics becomes "12 Physics", and
            // createMeeting later sends "12".
            spinnerArray.add(course.batches.get(i).id + " " + course.batches.get(i).title);
        }


        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_category_item, spinnerArray.toArray(new String[0]));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_category_item);
        Spinner spinner = mView.findViewById(R.id.spinner_batches);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The whole label is stored, not the id; the split in createMeeting recovers the
                // id.
                selectedBatch = spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        EditText batchName = mView.findViewById(R.id.edt_batch_name);
        EditText batchDescription = mView.findViewById(R.id.edt_batch_description);
        TextView txtDate = mView.findViewById(R.id.txt_Date);
        TextView txtStartTime = mView.findViewById(R.id.txt_time);
        TextView txtendTime = mView.findViewById(R.id.txt_end_time);
        LinearLayout txtInputLayoutSelectDate = mView.findViewById(R.id.textInputLayoutSelectDate);
        LinearLayout txtInputLayoutSelectendTime = mView.findViewById(R.id.textInputLayoutSelectEndTime);
        LinearLayout txtInputLayoutSelectTime = mView.findViewById(R.id.textInputLayoutSelectTime);
        txtInputLayoutSelectDate.setOnClickListener(v -> {
                    final Calendar c = Calendar.getInstance();
                    // The picker opens on today's date, taken from a fresh Calendar.
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            (picker, year, monthOfYear, dayOfMonth) -> {
                                // DatePickerDialog reports months from zero, hence the plus one.
                                // The parts are not zero-padded, so month index 2 and day 7 give a
                                // value ending in "-3-7".
                                meetingDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                txtDate.setText(meetingDate);
                            }, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                }
        );

        txtInputLayoutSelectTime.setOnClickListener(v -> {
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((picker, hourOfDay, minute, second) -> {
                        // The parts are unpadded, so 9:05 with zero seconds becomes "9:5:0", and
                        // that string is sent as is.
                        startTime = hourOfDay + ":" + minute + ":" + second;
                        txtStartTime.setText(startTime);
                    }, false);
                    timePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                }
        );
        txtInputLayoutSelectendTime.setOnClickListener(v -> {
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((picker, hourOfDay, minute, second) -> {
                        endTime = hourOfDay + ":" + minute + ":" + second;
                        txtendTime.setText(endTime);
                    }, false);
                    timePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                }
        );


        fabNewBatch.setOnClickListener(v -> {
                    // The form's two text fields are passed along so the OK handler reads their
                    // text at the moment it is pressed.
                    showScheduleDialog(mView, batchName, batchDescription, v);
                }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from SessionHelper.currentCourse only when it holds a session list.
        if (this.meetingAdapter != null && SessionHelper.currentCourse != null && SessionHelper.currentCourse.liveSessions != null) {
            // The adapter is handed the static SessionHelper.currentCourse rather than this
            // fragment's course field, which is the one onMeetingCreated updates.
            meetingAdapter.refreshCourse(SessionHelper.currentCourse);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fragment can be resumed while hidden, so when it becomes visible again the onResume
        // refresh is run once more.
        if (isVisibleToUser && isResumed()) {

            onResume();
        }
    }

    public void showScheduleDialog(View mView, EditText batchName, EditText batchDescription, View v) {
        BottomDialog.Builder builder = new BottomDialog.Builder(getActivity());
        builder.setTitle("Schedule Class");
        // The sheet stays open after OK, so a failed check or a time conflict keeps the form.
        // onMeetingCreated dismisses it only on success, and onCreateError on a network failure.
        builder.setAutoDismiss(false);
        builder.setCustomView(mView);
        builder.setPaddings(0, 0, 0, 0);
        builder.setOkText("SCHEDULE")
                .setButtonColor(R.color.colorPrimary)
                .setMessageColor(android.R.color.white)
                .setOkListener(okDialog -> {
                    // A null selectedBatch means the spinner never reported an item, as with an
                    // empty batch list. That case gets its own message before the field check.
                    if (selectedBatch != null) {
                        // Both text fields and all three picker values must be set. isEmpty only
                        // rejects zero-length text, so a title of only spaces passes.
                        if (!batchName.getText().toString().isEmpty() &&
                                !batchDescription.getText().toString().isEmpty() &&
                                selectedBatch != null &&
                                startTime != null &&
                                meetingDate != null &&
                                endTime != null) {
                            createMeeting(batchName.getText().toString(),
                                    batchDescription.getText().toString(), selectedBatch, startTime, meetingDate, endTime, okDialog);
                        } else {
                            FancyToast.makeText(getActivity(), "Some fields are empty", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                        }
                    } else {
                        FancyToast.makeText(getActivity(), "Please create the batch first!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();

                    }
                })
                .setCancelText("Exit")
                .setTitleColor(R.color.colorAccent)
                .setCancelListener(BottomDialog::dismiss)
                .create();
    }

    public final void createMeeting(String batchName, String batchDescription, String batchCourseId, String startTime, String meetingDate, String endTime, BottomDialog dialog) {
        // Blocks repeat taps while the request is in flight; both response callbacks make the
        // button clickable again.
        dialog.okButton.setClickable(false);

        // Volley delivers both callbacks on the main thread, so they may touch the dialog and
        // views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/meeting/create_meeting/",
                response -> onMeetingCreated(dialog, response),
                error -> onCreateError(dialog, error)) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built for each request from the current session.
                return SessionHelper.getAuthHeaders(getActivity());
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Date and time are joined with a space; with the unpadded parts this can give
                // something like "...-3-7 9:5:0".
                params.put("select_date_start_time", meetingDate + " " + startTime);
                params.put("select_date_end_time", meetingDate + " " + endTime);
                // Only the first space-separated token of the spinner label is sent as the batch
                // id.
                String[] spiltBatchValues = batchCourseId.split(" ");
                params.put("batch_id", spiltBatchValues[0]);
                params.put("title", batchName);
                params.put("description", batchDescription);
                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params);
                return params;
            }
        };

        // Add the request to the RequestQueue.
        InANutshell.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The server replies with an error flag. When it is false, the full meeting list in
     * course_meeting replaces course.liveSessions and the sheet closes. When it is true, the
     * time-conflict message is shown and the form stays open for another try.
     */
    public void onMeetingCreated(BottomDialog dialog, String response) {
        Toast toast;

        // Re-enabled before parsing, so a JSON failure below does not leave the button locked.
        dialog.okButton.setClickable(true);
        Log.e("batchCreateRes", response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.getBoolean("error")) {
                JSONArray jsonArray = jsonObject.getJSONArray("course_meeting");

                // The list is replaced, not appended to, so the reply must hold every meeting of
                // the course.
                course.liveSessions = parseMeetings(jsonArray);

                if (meetingAdapter != null) {
                    meetingAdapter.refreshCourse(course);
                }
                dialog.dismiss();
                toast = FancyToast.makeText(getActivity(), "Class Scheduled Successfully!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false);
            } else {
                toast = FancyToast.makeText(getActivity(), "There already other class at selected time, Please choose different time", Toast.LENGTH_LONG, FancyToast.ERROR, false);
            }
            toast.show();
        } catch (JSONException e) {
            // A missing key or malformed reply lands here; the sheet stays open and only the short
            // error toast appears.
            e.printStackTrace();
            Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
            Toast.makeText(getActivity(), "an error occurred", Toast.LENGTH_SHORT).show();
        }
    }

    public void onCreateError(BottomDialog dialog, VolleyError error) {
        // A network or HTTP failure closes the sheet, whereas a server-side rejection keeps it
        // open.
        dialog.dismiss();
        dialog.okButton.setClickable(true);
        FancyToast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
    }

    /**
     * Reads nine fields from each element, in order, into a LiveSession. A missing key or wrong
     * type stops the loop and returns the meetings parsed so far, so a bad element at index 3
     * yields only the first three.
     */
    public final ArrayList<LiveSession> parseMeetings(JSONArray response) {
        final ArrayList<LiveSession> meetings = new ArrayList<>();

        JSONArray jsonArray = response;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                LiveSession meeting = new LiveSession(jsonObject.getString("title"),
                        jsonObject.getString("description"),
                        jsonObject.getString("schedule_on"),
                        jsonObject.getString("id"),
                        jsonObject.getString("meeting_start_time"),
                        jsonObject.getString("status"),
                        jsonObject.getString("batch_id"),
                        jsonObject.getString("batch_title"),
                        jsonObject.getLong("duration")
                );

                meetings.add(meeting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return meetings;
    }
}
