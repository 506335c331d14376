/*
 * Collects sign-up details and an avatar, checks them, and passes them on to VerifyActivity. The
 * avatar is picked through ImageSelectActivity, shrunk to at most 100 by 100 pixels, saved under a
 * name built from getAndroidId(), and kept in avatarBitmap; if nothing was picked, a default
 * person icon is drawn into a bitmap at sign-up. On sign-up the password goes through sha1Hex
 * before the checks, and the hash, not the typed text, is put in the Intent. The avatar travels
 * through the static SessionHelper.avatarBitmap. onCreate also clears a stored login and the local
 * users when the saved VERSION preference differs from the value it computes.
 */
package com.jaldevik.shrikrupascienceacademy.Auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.hbb20.CountryCodePicker;
import com.shashank.sony.fancytoastlib.FancyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import app.session.SessionHelper;
import app.session.BaseActivity;
import app.core.AppDatabase;
import id.zelory.compressor.Compressor;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    public static final String TAG = "activity".getClass().getName();
    public EditText nameInput, emailInput, phoneInput, passwordInput, confirmPasswordInput;
    public ConstraintLayout registerLayout;
    public CircleImageView avatarView;
    public String passwordHash;
    /**
     * Null until a picked image has been saved. The sign-up handler fills it with the default icon
     * if it is still null.
     */
    public Bitmap avatarBitmap;

    public CountryCodePicker countryCodePicker;

    /**
     * Request code 1 here must match the check in onActivityResult. The extras ask the picker to
     * offer both camera and gallery and to skip its own compression.
     */
    public void pickImage(View view) {
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putExtra("flag_compress", false);
        intent.putExtra("flag_camera", true);
        intent.putExtra("flag_gallery", true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled pick, leaves the current avatar unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String path = Objects.requireNonNull(data).getStringExtra("result_file_path");
            // The full picked image is shown at once. It is replaced below by the compressed copy
            // if that file gets written.
            Bitmap originalLogoBitmap = BitmapFactory.decodeFile(path);
            avatarView.setImageBitmap(originalLogoBitmap);
            // The final location is <external Media dir>/Images/Profile/<androidId>.jpg. Its
            // folder is created on the next lines if it is missing.
            File avatarFile = new File(getExternalFilesDir("Media") + "/Images/Profile/" + getAndroidId() + ".jpg");
            File avatarPath = new File(getExternalFilesDir("Media") + "/Images/Profile/");
            if(!avatarPath.exists()) {
                boolean resPath = avatarPath.mkdirs();
                Log.e("makedir", String.valueOf(resPath));
            }
            // Compression runs only on API 23 and up. On older versions the picked image is only
            // displayed, and avatarBitmap is set only if a file from an earlier pick already
            // exists at avatarFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
                    String DST_FOLDER = getCacheDir().getPath() + File.separator + "images";
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG; // PNG - NO IMPACT (Quality)
                    String DST_FOLDER_NAME = getExternalFilesDir("Media") + "/Images/Profile/";
                    File sampleFile = new File(Objects.requireNonNull(path));
                    // The compressed copy is first written under the picked file's own name in the
                    // profile folder and renamed afterwards. For example, a picked IMG_1.jpg is
                    // written as Profile/IMG_1.jpg and then becomes <androidId>.jpg.
                    String compressedImageFilePath = DST_FOLDER_NAME + File.separator + sampleFile.getName();
                    File actualImage = new File(compressedImageFilePath);
                    File parentPath = actualImage.getParentFile();
                    if (!parentPath.exists()) {
                        boolean result = parentPath.mkdirs();
                    }
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(compressedImageFilePath);
                        // write the compressed bitmap at the destination specified by filename.
                        new Compressor(RegisterActivity.this).setMaxWidth(100).setMaxHeight(100).compressToBitmap(sampleFile).compress(compressFormat, 60, fileOutputStream);
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                    }
                    // Move Actual to Profile Folder
                    File renameFile = new File(compressedImageFilePath);
                    // rename the file
                    renameFile.renameTo(avatarFile.getAbsoluteFile());

                } catch (Exception e) {
                    // Any decode or I/O failure shows a toast and then falls through to the exists
                    // check below.
                    int duration = FancyToast.ERROR;
                    FancyToast.makeText(getApplicationContext(), "Select image from Images Folder!", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
                Log.d(TAG, "Avatar FILE created: " + path);
            }
            // avatarBitmap is set only from the saved file, so a pick that failed to save does not
            // replace a previous avatar.
            if (avatarFile.exists()) {
                avatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                avatarView.setImageBitmap(avatarBitmap);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        registerLayout = findViewById(R.id.register_activity);
        TextView loginForm = findViewById(R.id.btnlogin);
        Button btnsingup = findViewById(R.id.btn_sign_up);
        nameInput = findViewById(R.id.edt_name);
        emailInput = findViewById(R.id.edt_email);
        phoneInput = findViewById(R.id.edt_phone);
        passwordInput = findViewById(R.id.edt_password);
        confirmPasswordInput = findViewById(R.id.edt_password2);

        countryCodePicker = findViewById(R.id.countryCodePicker);

        countryCodePicker.setEditText_registeredCarrierNumber(phoneInput);
        avatarView = findViewById(R.id.imageview_avatar);

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        AppDatabase appDatabase = new AppDatabase(getApplicationContext());

        int VERSION = 1;
        VERSION = 1 + 15;
        // VERSION is computed as 16. When the stored value differs (1 when absent) and a user is
        // logged in, the login flag is cleared, 16 is saved and all local users are deleted. When
        // no one is logged in, VERSION is not saved, so the check repeats on every launch.
        if (VERSION != sharedPref.getInt("VERSION",1)) {
            boolean isLoggedIn = sharedPref.getBoolean("isLoggedIn", false);
            if (isLoggedIn) {
                editor.putBoolean("isLoggedIn", false);
                editor.putInt("VERSION", VERSION);
                // commit writes synchronously, so the cleared flag and the new VERSION are stored
                // before deleteAllUsers runs.
                editor.commit();
                Log.d(InANutshell.TAG, "User login session modified!");
                appDatabase.deleteAllUsers();
            }
        }
        String androidId = getAndroidId();
        // Starts as the raw id and is replaced only if sha1Hex succeeds.
        passwordHash = androidId;
        try {
            passwordHash = sha1Hex(androidId);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loginForm.setOnClickListener(v -> {
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            finish();
        });
        // Tapping the avatar opens the picker; the result comes back through onActivityResult.
        avatarView.setOnClickListener(this::pickImage);
        btnsingup.setOnClickListener(v -> {
            hideKeyboard(RegisterActivity.this);
            String name, email, password, confirmPassword, phoneNumber, countryCode;
            name = nameInput.getText().toString();
            email = emailInput.getText().toString();
            password = passwordInput.getText().toString();
            confirmPassword = confirmPasswordInput.getText().toString();
            // Spaces are removed, so "98 765 43210" becomes "9876543210".
            phoneNumber = phoneInput.getText().toString().trim().replace(" ", "");
            countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            // Without a picked avatar, the default vector icon is rendered at its intrinsic size.
            if (avatarBitmap == null) {
                avatarBitmap = drawableToBitmap(getApplicationContext(), R.drawable.ic_person_black_24dp);
            }
            compressAvatar(avatarBitmap);
            String passwordNotEncrypted = password;
            // stays empty when hashing fails, so the form is rejected
            password = "";
            try {
                password = sha1Hex(passwordNotEncrypted);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // All six values must be non-empty. countryCode from CountryCodePicker already
            // includes the leading plus sign.
            if (!name.isEmpty() && !email.isEmpty() && !password.isEmpty() && !confirmPassword.isEmpty() && !phoneNumber.isEmpty() && !countryCode.isEmpty()) {
                // Passes when the typed password has at least 8 characters, or when it is shorter
                // but matches isStrongPassword. For example, "abcdefgh" passes on length alone and
                // "Ab1@" passes on the pattern.
                if ((passwordNotEncrypted.length() >= 8) || isStrongPassword(passwordNotEncrypted)) {
                    // The confirmation is compared with the typed text, not with the hash.
                    if (confirmPassword.equals(passwordNotEncrypted)) {
                        // Hidden so it cannot be tapped again before finish takes effect.
                        btnsingup.setVisibility(View.GONE);
                        Intent intent = new Intent(RegisterActivity.this, VerifyActivity.class);
                        intent.putExtra("email", email);
                        // The bitmap is not put into the Intent; VerifyActivity is handed it
                        // through this static field.
                        SessionHelper.avatarBitmap = avatarBitmap;
                        intent.putExtra("username", name);
                        // The hashed value is sent, so the typed password never leaves this
                        // activity.
                        intent.putExtra("password", password);
                        intent.putExtra("phone_num", phoneNumber);
                        intent.putExtra("country_code", countryCode);
                        startActivity(intent);
                        finish();
                    } else {
                        int duration = FancyToast.ERROR;
                        FancyToast.makeText(getApplicationContext(), "Password do not match with confirm password!", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } else {
                    int duration = FancyToast.ERROR;
                    FancyToast.makeText(getApplicationContext(), "Please Enter strong password!", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
            } else {
                int duration = FancyToast.ERROR;
                FancyToast.makeText(getApplicationContext(), "Please Enter all details!", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }
        });
    }

    /**
     * Draws the drawable onto an ARGB_8888 canvas sized to its intrinsic width and height, so a
     * vector icon comes out at its declared size.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Requires at least one digit, one uppercase letter, one of @#$%^&+=!, no whitespace, and at
     * least 4 characters. "Ab1@" matches, while "ab1@" fails because it has no uppercase letter.
     */
    public static boolean isStrongPassword(String password) {
        String passwdValidationString = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$";
        Pattern pattern = Pattern.compile(passwdValidationString);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    public void compressAvatar(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
    }

    /**
     * Applied on every resume, so the layout flag is set again when the user returns to this
     * screen. LAYOUT_FULLSCREEN lets the content lay out behind the status bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
         decorView.setSystemUiVisibility(uiOptions);
    }
}
