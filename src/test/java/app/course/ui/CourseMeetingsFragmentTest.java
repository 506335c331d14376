package app.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.AppTestBase;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.channel.material.MeetingAdapter;
import app.core.AppDatabase;
import app.session.SessionHelper;
import us.zoom.sdk.ZoomSDK;

/** The course's Meetings tab: the author schedules, starts and deletes classes (job 21); a subscriber joins (job 20). */
public class CourseMeetingsFragmentTest extends AppTestBase {

    CourseDetailActivity course;
    CourseMeetingsFragment tab;

    /** Signs in as the author of course 1 and schedules a class there that is live now (for other screens' tests). */
    public void scheduleLive(String title, String phone, String password) {
        openMeetings(phone, password);
        scheduleLive(title);
    }

    /** Logs out as Settings does, so that another user can sign in. */
    public void signOut() {
        SessionHelper.logout(course);
    }

    /** Signs in, lets MainActivity sync the subscribed courses, opens course 1 and its Meetings tab. */
    void openMeetings(String phone, String password) {
        if (course != null) SessionHelper.logout(course); // the next user signs in on the same device
        MainActivity main = open(MainActivity.class, signIn(phone, password));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Home") != null);
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // the device check the login keeps in table_integrity (job 2; LoginActivity does not send it yet), which the
        // course screen reads
        db.insertIntegrity("false", "false", "false", "false");
        if (phone.equals("9000000001")) waitFor(() -> !db.getCourseById("1").isEmpty());
        // the author's device holds his own courses, as My channel's sync (job 34) stores them
        else if (db.getCourseById("1").isEmpty()) db.insertCourse(new CourseData("1", "Physics for Class 11", "Motion, forces and energy, step by step.", "Kinematics, Newton's laws",
                "Class 10 mathematics", "physics,class 11", "0", "media/courses/physics.png", "Beginner", "true", "true", "true", "true", "false", "false", "false", "1"));
        course = open(CourseDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", "1"));
        waitFor(() -> course.pagerAdapter != null);
        course.viewPager.setCurrentItem(5);
        waitFor(() -> {
            for (Fragment f : course.getSupportFragmentManager().getFragments()) if (f instanceof CourseMeetingsFragment && f.getView() != null) tab = (CourseMeetingsFragment) f;
            return tab != null;
        });
    }

    RecyclerView list() {
        RecyclerView list = tab.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** The row whose title reads this, or null. */
    MeetingAdapter.MeetingViewHolder row(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            MeetingAdapter.MeetingViewHolder h = (MeetingAdapter.MeetingViewHolder) list.findViewHolderForAdapterPosition(i);
            if (h != null && h.titleText.getText().toString().equals(title)) return h;
        }
        return null;
    }

    /** Fills the Schedule Class dialog as the author does (pickers included) and presses SCHEDULE. */
    void schedule(String title, Calendar day, int startHour, int startMinute, int endHour, int endMinute) {
        tab.getView().findViewById(R.id.button_new_batch).performClick();
        waitFor(() -> true);
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edt_batch_name)).setText(title);
        ((EditText) form.findViewById(R.id.edt_batch_description)).setText("Live class for " + title);
        Spinner batches = form.findViewById(R.id.spinner_batches);
        batches.getOnItemSelectedListener().onItemSelected(batches, batches.getSelectedView(), 0, 0);
        form.findViewById(R.id.textInputLayoutSelectDate).performClick();
        waitFor(() -> true);
        DatePickerDialog date = (DatePickerDialog) course.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        date.getOnDateSetListener().onDateSet(date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        form.findViewById(R.id.textInputLayoutSelectTime).performClick();
        waitFor(() -> true);
        TimePickerDialog time = (TimePickerDialog) course.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        time.getOnTimeSetListener().onTimeSet(time, startHour, startMinute, 0);
        time.dismiss();
        form.findViewById(R.id.textInputLayoutSelectEndTime).performClick();
        waitFor(() -> true);
        TimePickerDialog end = (TimePickerDialog) course.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        end.getOnTimeSetListener().onTimeSet(end, endHour, endMinute, 0);
        end.dismiss();
        waitFor(() -> true);
        ShadowToast.reset();
        List<View> all = new ArrayList<>();
        collect(form.getWindow().getDecorView(), all);
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().equals("SCHEDULE")) { v.performClick(); return; }
        throw new AssertionError("no SCHEDULE button");
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** Schedules a class that is live now (from the last minute for half an hour, within today). */
    void scheduleLive(String title) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -1);
        int endMinutes = Math.min(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 30, 23 * 60 + 59);
        schedule(title, now, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), endMinutes / 60, endMinutes % 60);
        waitFor(() -> String.valueOf(lastToast()).contains("Class Scheduled Successfully!"));
    }

    @Test
    public void authorSchedulesStartsAndDeletesAClass() {
        openMeetings("9000000002", "author123");
        assertNotNull(row("Doubt clearing: kinematics"));
        assertNotNull(row("Vectors revision"));

        scheduleLive("Live revision");
        MeetingAdapter.MeetingViewHolder live = row("Live revision");
        assertNotNull(live);
        assertEquals(View.VISIBLE, live.deleteButton.getVisibility());

        // start: the server answers with the meeting, but its SDK token opens only with the licence, which the
        // licence server never gives: the start stops there and Zoom is never reached
        ShadowToast.reset();
        live.joinButton.performClick();
        waitFor(() -> String.valueOf(lastToast()).contains("Class started Successfully!"));
        assertEquals("", SessionHelper.zoomSdkToken);
        assertFalse(ZoomSDK.getInstance().isInitialized());

        // delete
        ShadowToast.reset();
        row("Live revision").deleteButton.performClick();
        waitFor(() -> String.valueOf(lastToast()).contains("Class Deleted Successfully!"));
        assertEquals(null, row("Live revision"));
        assertNotNull(row("Doubt clearing: kinematics"));
    }

    @Test
    public void scheduleChecksFieldsAndTimeClash() {
        openMeetings("9000000002", "author123");
        // no title: nothing is sent
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 30);
        schedule("", soon, 10, 0, 11, 0);
        assertTrue(String.valueOf(lastToast()).contains("Some fields are empty"));

        // a class over another one of the author's is refused
        schedule("First", soon, 10, 0, 11, 0);
        waitFor(() -> String.valueOf(lastToast()).contains("Class Scheduled Successfully!"));
        schedule("Second", soon, 10, 30, 11, 30);
        waitFor(() -> String.valueOf(lastToast()).contains("There already other class at selected time"));
        assertEquals(null, row("Second"));
        row("First").deleteButton.performClick();
        waitFor(() -> String.valueOf(lastToast()).contains("Class Deleted Successfully!"));
    }

    @Test
    public void subscriberJoinsOnlyALiveClassAndSeesItsDetails() {
        openMeetings("9000000002", "author123");
        scheduleLive("Live doubts");
        openMeetings("9000000001", "student123");

        MeetingAdapter.MeetingViewHolder later = row("Doubt clearing: kinematics");
        assertEquals("Join Class", later.joinButton.getText().toString());
        assertEquals(View.GONE, later.deleteButton.getVisibility());
        ShadowToast.reset();
        later.joinButton.performClick();
        assertTrue(String.valueOf(lastToast()).contains("Please Join the class at Scheduled Time!"));
        row("Vectors revision").joinButton.performClick();
        assertTrue(String.valueOf(lastToast()).contains("Class is already ended!"));

        // joining a live class stops behind the licence, as starting does
        ShadowToast.reset();
        row("Live doubts").joinButton.performClick();
        waitFor(() -> tab.getActivity().findViewById(R.id.dialog_view).getVisibility() != View.VISIBLE);
        assertEquals("", SessionHelper.zoomSdkToken);
        assertFalse(ZoomSDK.getInstance().isInitialized());

        // a past class opens its details: recording link and attendance
        row("Vectors revision").itemView.performClick();
        waitFor(() -> true);
        // the details dialog is the latest one shown
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> details.findViewById(R.id.button_new_class).getVisibility() == View.VISIBLE);
        assertEquals("Watch recordings", ((TextView) details.findViewById(R.id.button_new_class)).getText().toString());
        RecyclerView attendance = details.findViewById(R.id.list);
        assertEquals(1, attendance.getAdapter().getItemCount());
    }
}
