/*
 * Builds a course from a two-pane form (general details, then security toggles), either creating a
 * new one or editing the one named by the "course_id" extra, and stores it in the local
 * AppDatabase before returning to the Channel screen. The cover image comes back from an image
 * picker through onActivityResult, which writes a shrunken copy under the app's external
 * Media/Uploads/Courses folder and records its path in coverImagePath. Each toggle listener copies
 * its state into a Boolean field and redraws the security score from getSecurityScore. The save
 * handler reads those fields, the text fields, selectedLevel and coverImagePath, and refuses to
 * store anything until all of them are filled.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.R;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.core.AppDatabase;
import id.zelory.compressor.Compressor;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class AddCourse extends AppCompatActivity {

    public TextView progressText;
    public ProgressBar securityProgress;

    public EditText titleEdit,descriptionEdit,learnEdit,requirementsEdit,tagsEdit,priceEdit;
    public Spinner levelSpinner;
    public String selectedLevel;
    public ImageView thumbnailView;
    public LinearLayout generalDetailsLayout;
    public LinearLayout securityDetailsLayout;
    public Button nextButton;
    public Button saveButton;
    public Button cancelButton;
    /**
     * Absolute path of the cover image; set by onActivityResult or loaded from an existing course,
     * and the save button refuses to store while it is null or empty.
     */
    public String coverImagePath;

    public JellyToggleButton downloadToggle;
    public JellyToggleButton rootedToggle;
    public JellyToggleButton castingToggle;
    public JellyToggleButton emulatorToggle;
    public JellyToggleButton streamingToggle;
    /**
     * Start values for the five toggles; onCreate applies them to the switches, the listeners keep
     * them in step afterwards, and the save handler writes them as "true"/"false" strings.
     */
    public Boolean downloadEnabled=true;
    public Boolean rootedEnabled=false;
    public Boolean castingEnabled=false;
    public Boolean emulatorEnabled=false;
    public Boolean streamingEnabled=true;


    // Security percentage derived from the chosen protection options
    public final int getSecurityScore(){
        int score=0;
        // The score starts at 75 when rootedToggle is checked, else 90, then drops 8 for casting
        // and 10 for emulators; download and streaming do not change it, so it ranges from 57 (75
        // - 8 - 10) to 90 (none of the three on).
        if (rootedToggle.isChecked()){
            score=75;
        }else {
            score=90;
        }
        if(castingEnabled){
            score-=8;
        }
        if(emulatorEnabled){
            score-=10;
        }
        return score;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Request code 1 is the one openImagePicker passes to startActivityForResult.
        switch (requestCode) {
            case 1:
                if(resultCode== RESULT_OK){
                    // Path of the picked image
                    String FileName = Objects.requireNonNull(imageReturnedIntent).getStringExtra("result_file_path");

                    // Getting the full base path
                    File mediaDir = getExternalFilesDir("Media");
                    // Folder that receives the final cover image; it is created if missing so the
                    // rename further down has somewhere to go.
                    File uploadDirectory = new File(mediaDir + "/Uploads/Courses/");

                    if (!uploadDirectory.exists()) {
                        // Making direcotry if it does not exist
                        Log.e("makedir",String.valueOf(uploadDirectory.mkdirs()));
                    }
                    // Unique name with jpg extension
                    String imageFileName = generateRandomId() + ".jpg";

                    // Making new file name from random string
                    File f = new File(mediaDir + "/Uploads/Courses/" + imageFileName);

                    // The compressed copy is written only on API 23 and above; below that nothing
                    // is written here, so f does not exist and coverImagePath ends up null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            String imagesCachePath = getCacheDir().getPath() + File.separator + "images";

                            Bitmap.CompressFormat formatPNG = Bitmap.CompressFormat.PNG;
                            Bitmap.CompressFormat formatJPEG = Bitmap.CompressFormat.JPEG;

                            String uploadFolder = getExternalFilesDir("Media") + "/Uploads/Courses/";
                            // requireNonNull throws when the picker returned no path; the outer
                            // catch turns that, and any I/O or compression failure, into the error
                            // toast.
                            File file = new File(Objects.requireNonNull(FileName));

                            String mediaStoragePath = uploadFolder + File.separator
                                    + file.getName();

                            File mediafile = new File(mediaStoragePath);

                            File parentFile = mediafile.getParentFile();

                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }

                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(
                                        mediaStoragePath);
                                // Compressor scales the picked image down to at most 100 by 100
                                // pixels, and the result is written at quality 100 to a file named
                                // after the source file.
                                Bitmap bitmap = new Compressor(AddCourse.this).setMaxWidth(100).setMaxHeight(100).compressToBitmap(file);
                                bitmap.compress(formatPNG, 100, fileOutputStream);
                            } finally {
                                if (fileOutputStream != null) {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                }
                            }
                            File filegallery = new File(mediaStoragePath);

                            // Move the compressed image to the random file name
                            filegallery.renameTo(f.getAbsoluteFile());
                        } catch (Exception e) {
                            FancyToast.makeText(getApplicationContext(), "Select image from Images Folder!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                        }

                        Log.d("add_course", "Avatar FILE created: " + FileName);
                    }

                    // Only a file that really exists at the random name is shown and kept as the
                    // cover; otherwise any earlier cover path is cleared.
                    if (f.exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                        thumbnailView.setImageBitmap(bm);
                        coverImagePath = f.getAbsolutePath();
                    }else {
                        coverImagePath=null;
                    }
                }
                break;

        }
    }
    public String generateRandomId() {
        String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        int LENGTH = 18;
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        while (builder.length() < LENGTH) {
            // nextFloat() lies in [0, 1), so the index runs from 0 to 35 across the 36 characters;
            // for example 0.5 gives index 18.
            int index = (int) (random.nextFloat() * ALPHANUMERIC.length());
            builder.append(ALPHANUMERIC.charAt(index));
        }
        return builder.toString();
    }
    public void openImagePicker(){
        Intent intent = new Intent(this, ImageSelectActivity.class);
        // Asks the picker to offer both camera and gallery and to skip its own compression, since
        // onActivityResult compresses the image itself.
        intent.putExtra("flag_compress", false);
        intent.putExtra("flag_camera", true);
        intent.putExtra("flag_gallery", true);
        startActivityForResult(intent, 1);
    }
    @Override
    public void onBackPressed() {
        // Always opens Channel and finishes this screen, so back and cancel lead to the channel
        // rather than to whatever screen came before.
        Intent i = new Intent(AddCourse.this, Channel.class);
        startActivity(i);
        finish();
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading_course);

        // Initialize views
        levelSpinner = findViewById(R.id.spinner_level);
        titleEdit=findViewById(R.id.edt_title);
        descriptionEdit=findViewById(R.id.edt_des);
        learnEdit=findViewById(R.id.edt_learn);
        requirementsEdit=findViewById(R.id.edt_requirements);
        tagsEdit=findViewById(R.id.edt_tags);

        priceEdit=findViewById(R.id.price_value);
        thumbnailView=findViewById(R.id.selectThumb);
        generalDetailsLayout=findViewById(R.id.general_details);
        securityDetailsLayout=findViewById(R.id.security_details);
        downloadToggle=findViewById(R.id.downloadToggleSwitch);
        rootedToggle=findViewById(R.id.rootedToggleSwitch);
        castingToggle=findViewById(R.id.castingToggleSwitch);
        emulatorToggle=findViewById(R.id.emulatorsToggleSwitch);
        streamingToggle=findViewById(R.id.streamingToggleSwitch);
        cancelButton=findViewById(R.id.cancel_button);
        nextButton=findViewById(R.id.next_button);
        saveButton=findViewById(R.id.save_button);
        progressText=findViewById(R.id.textProgress);
        securityProgress=findViewById(R.id.security_progress);

        ImageView back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(v -> onBackPressed());
        TextView title = findViewById(R.id.title);
        title.setText("Create Course");
        // Set up the spinner
        List<String> levels = new ArrayList<>();
        // The order of these entries matters: the edit-mode code selects positions 0, 1 and 2 by
        // level name.
        levels.add("Beginner");
        levels.add("Intermediate");
        levels.add("Advance");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_category_item, levels);
        adapter.setDropDownViewResource(R.layout.spinner_category_item);
        levelSpinner.setAdapter(adapter);
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedLevel holds the spinner text; it stays null until the spinner reports a
                // selection, and the save check rejects a null level.
                selectedLevel = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        nextButton.setOnClickListener(v -> {
            // The button label is the only record of which pane is showing: "Next" means the
            // general pane is visible and a tap swaps to the security pane and relabels it "Back".
            if(nextButton.getText().toString().equals("Next")){
                securityDetailsLayout.setVisibility(View.VISIBLE);
                generalDetailsLayout.setVisibility(View.GONE);
                nextButton.setText("Back");
            }else {
                securityDetailsLayout.setVisibility(View.GONE);
                generalDetailsLayout.setVisibility(View.VISIBLE);
                nextButton.setText("Next");
            }

        });

        thumbnailView.setOnClickListener(view -> openImagePicker());

        // Switches are set from the Boolean fields before their listeners are attached, so this
        // initial setup does not go through the listeners.
        downloadToggle.setChecked(downloadEnabled);
        rootedToggle.setChecked(rootedEnabled);
        castingToggle.setChecked(castingEnabled);
        emulatorToggle.setChecked(emulatorEnabled);
        streamingToggle.setChecked(streamingEnabled);

        // Every toggle listener stores its state and then refreshes both the percentage text and
        // the progress bar from getSecurityScore.
        downloadToggle.setOnCheckedChangeListener((jtb, isChecked) -> {
            downloadEnabled=isChecked;
            progressText.setText("Course Security " + getSecurityScore()+"%");
            securityProgress.setProgress(getSecurityScore());
        });
        rootedToggle.setOnCheckedChangeListener((jtb, isChecked) -> {
            rootedEnabled=isChecked;
            progressText.setText("Course Security " + getSecurityScore()+"%");
            securityProgress.setProgress(getSecurityScore());
        });
        castingToggle.setOnCheckedChangeListener((jtb, isChecked) -> {
            castingEnabled=isChecked;
            progressText.setText("Course Security " + getSecurityScore()+"%");
            securityProgress.setProgress(getSecurityScore());
        });
        emulatorToggle.setOnCheckedChangeListener((jtb, isChecked) -> {
            emulatorEnabled=isChecked;
            progressText.setText("Course Security " + getSecurityScore()+"%");
            securityProgress.setProgress(getSecurityScore());
        });
        streamingToggle.setOnCheckedChangeListener((jtb, isChecked) -> {
            streamingEnabled=isChecked;
            progressText.setText("Course Security " + getSecurityScore()+"%");
            securityProgress.setProgress(getSecurityScore());
        });
        String isInQueue=null;

        // A "course_id" extra puts the screen in edit mode, filling the form from the stored
        // course and relabelling the save button "UPDATE".
        final String courseId=getIntent().getStringExtra("course_id");
        if(courseId!=null){
            AppDatabase db=new AppDatabase(getApplicationContext());
            List<CourseData> courseData=db.getCourseById(courseId);
            // get(0) throws IndexOutOfBoundsException when no stored course has this id.
            final CourseData course=courseData.get(0);
            isInQueue=course.KEY_COURSE_IS_IN_QUE;
            // The level is matched by substring, and each later test overrides an earlier one, so
            // a stored value containing both "Beginner" and "Advance" ends on position 2.
            if(course.KEY_COURSE_LEVEL.contains("Beginner")){
                levelSpinner.setSelection(0);
            }
            if(course.KEY_COURSE_LEVEL.contains("Intermediate")){
                levelSpinner.setSelection(1);
            }
            if(course.KEY_COURSE_LEVEL.contains("Advance")){
                levelSpinner.setSelection(2);
            }
            titleEdit.setText(course.KEY_COURSE_TITLE);
            descriptionEdit.setText(course.KEY_COURSE_DES);
            learnEdit.setText(course.KEY_COURSE_LEARN);
            requirementsEdit.setText(course.KEY_COURSE_REQ);
            tagsEdit.setText(course.KEY_COURSE_TAGS);
            priceEdit.setText(course.KEY_COURSE_PRICE);
            coverImagePath=course.KEY_COURSE_COVER_IMAGE;
            downloadToggle.setChecked(Boolean.parseBoolean(course.KEY_COURSE_IS_DOWNLOAD));
            rootedToggle.setChecked(Boolean.parseBoolean(course.KEY_COURSE_IS_ROOTED));
            castingToggle.setChecked(Boolean.parseBoolean(course.KEY_COURSE_IS_CASTING));
            emulatorToggle.setChecked(Boolean.parseBoolean(course.KEY_COURSE_IS_EMULATOR));
            streamingToggle.setChecked(Boolean.parseBoolean(course.KEY_COURSE_IS_STREAM));
            saveButton.setText("UPDATE");

        }
        // The lambda below can only capture an effectively final variable, and isInQueue is
        // assigned twice, so its final value is copied here.
        String finalIsInQueue = isInQueue;
        saveButton.setOnClickListener(v -> {
            Log.e("coverImage","cover:"+coverImagePath);
            String message=null;
            CourseData courseData;
            // Every text field, the cover path and the level must be non-empty; otherwise the
            // fallthrough toast shows "Please fill all data".
            if(titleEdit.getText()!=null&&!titleEdit.getText().toString().isEmpty()&&descriptionEdit.getText()!=null&&!descriptionEdit.getText().toString().isEmpty()&&learnEdit.getText()!=null&&!learnEdit.getText().toString().isEmpty()&&requirementsEdit.getText()!=null&&!requirementsEdit.getText().toString().isEmpty()&&tagsEdit.getText()!=null&&!tagsEdit.getText().toString().isEmpty()&&priceEdit.getText()!=null&&!priceEdit.getText().toString().isEmpty()&&coverImagePath!=null&&!coverImagePath.isEmpty()&&selectedLevel!=null&&!selectedLevel.isEmpty()){
                if(courseId!=null){
                    // An update keeps the course id and the queue flag loaded from the database.
                    courseData= new CourseData(courseId,titleEdit.getText().toString(),descriptionEdit.getText().toString(),learnEdit.getText().toString(),requirementsEdit.getText().toString(),tagsEdit.getText().toString(),priceEdit.getText().toString(),coverImagePath,selectedLevel, String.valueOf(downloadEnabled),  String.valueOf(streamingEnabled),  String.valueOf(emulatorEnabled),  String.valueOf(rootedEnabled),  String.valueOf(castingEnabled), finalIsInQueue);
                    AppDatabase db=new AppDatabase(getApplicationContext());
                    // The update is done as delete then insert with the same id, then
                    // markCourseChanged flags the id in the database.
                    db.deleteCourse(courseId);
                    db.insertCourse(courseData);
                    db.markCourseChanged(courseId);
                    FancyToast.makeText(this, "Course Updated successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    finish();
                    // The intent is started from the application context, which is not an
                    // Activity, so FLAG_ACTIVITY_NEW_TASK is added.
                    Intent intent = new Intent(getApplicationContext(),Channel.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                    return;
                }
                try {
                    // A new course gets a fresh random id and the queue flag "true".
                    courseData= new CourseData(generateRandomId(),titleEdit.getText().toString(),descriptionEdit.getText().toString(),learnEdit.getText().toString(),requirementsEdit.getText().toString(),tagsEdit.getText().toString(),priceEdit.getText().toString(),coverImagePath,selectedLevel, String.valueOf(downloadEnabled),  String.valueOf(streamingEnabled),  String.valueOf(emulatorEnabled),  String.valueOf(rootedEnabled),  String.valueOf(castingEnabled),"true");
                    AppDatabase db=new AppDatabase(getApplicationContext());
                    db.insertCourse(courseData);
                    FancyToast.makeText(this, "Course Saved successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    finish();
                    Intent intent = new Intent(getApplicationContext(),Channel.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                    return;
                }catch (Exception e){
                    // On any exception from the first insert, the insert is tried once more with a
                    // new random id; if that also fails the message becomes "Please Try again".
                    try {
                        courseData= new CourseData(generateRandomId(),titleEdit.getText().toString(),descriptionEdit.getText().toString(),learnEdit.getText().toString(),requirementsEdit.getText().toString(),tagsEdit.getText().toString(),priceEdit.getText().toString(),coverImagePath,selectedLevel, String.valueOf(downloadEnabled),  String.valueOf(streamingEnabled),  String.valueOf(emulatorEnabled),  String.valueOf(rootedEnabled),  String.valueOf(castingEnabled),"true");
                        AppDatabase db=new AppDatabase(getApplicationContext());
                        db.insertCourse(courseData);
                        FancyToast.makeText(this, "Course Saved successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                        finish();
                        Intent intent = new Intent(getApplicationContext(),Channel.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        return;
                    }catch (Exception e1){
                        message="Please Try again";
                    }
                }
            }else {
                message="Please fill all data";
            }
            // Reached only when no branch above returned, so message is always set to one of the
            // two error texts here.
            FancyToast.makeText(this, message, Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        });
        cancelButton.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
