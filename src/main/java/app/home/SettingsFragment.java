/*
 * Settings screen that shows the signed-in user's avatar, course name and username from
 * SessionHelper.authState, along with the app version. Two toggles store download and stream
 * quality through PreferencesManager, saving "SD" when on and "HD" when off. Buttons open history,
 * share, about, rate and the author profile, or exit the app or log out. onCreateView wires every
 * view and sets firebaseAuth, which onLogout later reads. Logout removes the local database,
 * shared preferences and the "Media" external files, signs out and starts LoginActivity in a fresh
 * task.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.History.Activity.HistoryActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.firebase.auth.FirebaseAuth;
import com.nightonke.jellytogglebutton.JellyToggleButton;

import app.session.SessionHelper;
import app.core.PreferencesManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public class SettingsFragment extends Fragment {

    public JellyToggleButton downloadToggle;
    public JellyToggleButton streamToggle;
    public ConstraintLayout logoutButton;
    public TextView versionText;
    public ConstraintLayout historyButton, shareButton, aboutButton, rateButton;
    /**
     * Set in onCreateView and read by onLogout.
     */
    public FirebaseAuth firebaseAuth;

    /**
     * Commits "SD" when the toggle is on and "HD" when it is off. The switch view parameter is
     * passed along but not read.
     */
    public static void onDownloadQualityChanged(final PreferencesManager prefs,
                                                 final CompoundButton switchView,
                                                 final boolean isChecked) {
        if (isChecked) {
            prefs.editor.putString("download_quality", "SD");
        } else {
            prefs.editor.putString("download_quality", "HD");
        }

        // commit() writes to disk synchronously before returning, unlike apply().
        prefs.editor.commit();

        Log.d(InANutshell.TAG, "User login session modified!");
    }

    /**
     * Same mapping as download quality, under the stream_quality key.
     */
    public static void onStreamQualityChanged(final PreferencesManager prefs,
                                               final CompoundButton switchView,
                                               final boolean isChecked) {
        if (isChecked) {
            prefs.editor.putString("stream_quality", "SD");
        } else {
            prefs.editor.putString("stream_quality", "HD");
        }

        prefs.editor.commit();

        Log.d(InANutshell.TAG, "User login session modified!");
    }


    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Local data is removed before the login screen starts. Errors from deleting media and from
     * signing out are swallowed, so navigation to login still happens.
     */
    public void onLogout(View v) {
        {
            getActivity().deleteDatabase("android_api");
            // deleteSharedPreferences exists only from API 24; the older branch empties the file's
            // contents instead of removing it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // Api level 24+
                getActivity().deleteSharedPreferences("InANutshell");
            }else{
                // Api level below 24
                SharedPreferences preferences = getActivity().getSharedPreferences("InANutshell",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
            }
            try {
                // getExternalFilesDir returns the app-specific "Media" directory, which is deleted
                // with everything inside it.
                deleteRecursively(getActivity().getExternalFilesDir("Media"));
            }
            catch (Exception ignored){}
            try{
                firebaseAuth.signOut();
            }catch (Exception ignored){}


            Intent newActivity = new Intent(getActivity(), LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task, so
            // Back does not return to the signed-in screens.
            newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(newActivity);
        }
    }
    @SuppressLint({"HardwareIds", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings,
                container, false);

        firebaseAuth = FirebaseAuth.getInstance();

        downloadToggle = v.findViewById(R.id.downloadToggleSwitch);
        streamToggle = v.findViewById(R.id.sreamToggleSwitch);

        historyButton = v.findViewById(R.id.history_btn);
        shareButton = v.findViewById(R.id.share_btn);
        aboutButton = v.findViewById(R.id.about_btn);
        rateButton = v.findViewById(R.id.rate_btn);
        logoutButton = v.findViewById(R.id.logout_btn);
        versionText = v.findViewById(R.id.version);

        View powered = v.findViewById(R.id.powered_by);

        // Hides the powered-by view when the app name string contains the checked phrase.
        if(getString(R.string.app_name).contains("In A Nutshell")){
            powered.setVisibility(View.GONE);
        }


        ImageView instructorAvatar = v.findViewById(R.id.imageview_instructor_avatar);
        TextView txt_trending_courses = v.findViewById(R.id.txt_trending_courses);
        TextView txt_trending_course_channel = v.findViewById(R.id.txt_trending_course_channel);
        Log.e("avatar_url", SessionHelper.authState.avatar);

        try {
            com.squareup.picasso.Picasso instance = com.squareup.picasso.Picasso.get();
            // authState and avatar must be non-null here. new URI(null) throws
            // NullPointerException, which the URISyntaxException catch does not handle.
            URI oldUri = new URI(SessionHelper.authState.avatar);

            // Rebuild the URI without its query part before loading the avatar
            URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(), oldUri.getPath(), null, oldUri.getFragment());

            instance.load(newUri.toString()).into(instructorAvatar, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        txt_trending_courses.setText(SessionHelper.authState.courseName);
        txt_trending_course_channel.setText(SessionHelper.authState.username);


        CardView cardProfile = v.findViewById(R.id.card_profile);

        logoutButton.setOnClickListener(this::onLogout);


        ConstraintLayout exitBtn = v.findViewById(R.id.exit_btn);
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        exitBtn.setOnClickListener(view -> getActivity().finishAffinity());

        PreferencesManager prefs = new PreferencesManager(getActivity());
        String downloadQuality = prefs.getDownloadQuality();
        String streamQuality = prefs.getStreamQuality();

        // Set the switch positions from the stored quality settings
        if (downloadQuality.contains("SD")) {
            // Any stored value containing "SD" checks the toggle; any other value leaves it in its
            // layout state.
            downloadToggle.setChecked(true);
        }

        if (streamQuality.contains("SD")) {
            streamToggle.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls, so restoring the saved
        // state does not write the preferences again.
        downloadToggle.setOnCheckedChangeListener(
                (switchView, isChecked) -> onDownloadQualityChanged(prefs, switchView, isChecked));

        streamToggle.setOnCheckedChangeListener(
                (switchView, isChecked) -> onStreamQualityChanged(prefs, switchView, isChecked));

       historyButton.setOnClickListener(view -> {
           Intent intent=new Intent(getActivity(), HistoryActivity.class);
           getActivity().startActivity(intent);
       });

        shareButton.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = "\nLet me recommend you this application\n\n";
                // The shared link uses a fixed package id string rather than getPackageName().
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "org.example.learning" + "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // Shows a chooser of apps that accept plain text; any exception is ignored.
                startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception ignored) { }
        });

        aboutButton.setOnClickListener(view -> {
            String url = "https://vendor.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        rateButton.setOnClickListener(view -> {
            // Tries the store app's market: URI first, and falls back to the web store page for
            // the same package when no activity handles it.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of this app's back stack, and NEW_DOCUMENT
            // with MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        });

        cardProfile.setOnClickListener(view -> {
            // Opens the profile only when isAuthor equals "true" ignoring case (for example
            // "TRUE"), passing the user's own id as author_id; otherwise the tap does nothing.
            if (SessionHelper.authState.isAuthor.toLowerCase().equals("true")) {
                Intent i = new Intent(getActivity(), AuthorsDetail.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("author_id", SessionHelper.authState.id);
                startActivity(i);
            }
        });

        PackageManager manager = requireActivity().getPackageManager();
        PackageInfo info = null;
        try {
            // If the package is not found, the version text keeps its layout value.
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            versionText.setText("Version:" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Depth-first: children are removed before their directory because File.delete fails on a
     * non-empty directory. The boolean results of delete are ignored.
     */
    public void deleteRecursively(File parent) {
        if (parent.isDirectory()) {
            for (File child : Objects.requireNonNull(parent.listFiles())) {
                deleteRecursively(child);
            }
        }
        parent.delete();
    }

    /**
     * Only calls the superclass; this fragment sets no options menu flag, unlike the search
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds no resources of its own to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
