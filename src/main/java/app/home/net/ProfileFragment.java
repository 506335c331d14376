/*
 * Profile screen: onCreateView loads the stored user from AppDatabase, fills the account labels,
 * wires the click handlers and refreshes SessionHelper.authState, which the requests later read
 * for phone number, application id and avatar URL. Avatars are cached as a JPEG named after the
 * device's ANDROID_ID under the app's external Media/Images/Profile folder. loadAvatar prefers
 * that file and otherwise downloads through Picasso and writes it there. Changing the password
 * runs two input dialogs, then posts SHA-1 hex hashes of both entries. A newly picked avatar is
 * shrunk onto the cache path and uploaded as base64 through AvatarUploadRequest, and every request
 * goes through the shared InANutshell Volley queue.
 */
package app.home.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Activities.Channel;
import com.jaldevik.shrikrupascienceacademy.Downloads.Activity.DownloadsActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.session.SessionHelper;
import app.core.AppDatabase;
import app.ui.listener.DebouncedClickListener;
import app.user.model.UserProfile;
import id.zelory.compressor.Compressor;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the display layout of the Profile screen
 */
public class ProfileFragment extends Fragment {
	
	/**
	 * Calling getClass() on a string literal yields the String class, so this value is that
	 * class's name; it serves both as the log prefix and as the request-queue tag.
	 */
	public static final String TAG = "activity".getClass().getName();
	
	/**
	 * Assigned from getActivity() in onCreateView; dialogs, toasts and the auth headers of every
	 * request here read it, so it is null until the view is created.
	 */
	public Context context;
	
	/**
	 * Database handle created in onCreateView; the avatar upload response writes the updated
	 * session user back through it.
	 */
	public AppDatabase repo;
	
	/** User's Profile info */
	public UserProfile profile;
	
	/** Account Info : User's name */
	public TextView username;
	
	/** Account Info : User's avatar */
	public ImageView avatar;
	
	/** {@link Fragment} method */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/** {@link Fragment} method */
	@Override public void onDestroy() {
		super.onDestroy();
	}
	
	/** {@link Fragment} method for views */
	@SuppressLint("HardwareIds")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_profile, container, false);
		// Must be assigned before any click handler or request runs, since they read this field
		// instead of calling getActivity again.
		context = getActivity();
		
		repo = new AppDatabase(getActivity());
		// Read once here; the labels below and openChannel use this snapshot, so later database
		// changes only show once the view is recreated.
		profile = repo.getUser();
		
		username = root.findViewById(R.id.textview_username);
		avatar = root.findViewById(R.id.user_avatar);
		
		TextView course_learn = root.findViewById(R.id.textview_course_learn);
		course_learn.setText(profile.userBio);
		course_learn.setOnClickListener(v -> showAboutMeDialog(root, course_learn, v));
		
		TextView email_text = root.findViewById(R.id.card_text2);
		email_text.setText(profile.email);
		email_text.setOnClickListener(v -> FancyToast.makeText(v.getContext(), "Contact support! To change email", Toast.LENGTH_LONG, FancyToast.INFO, false).show());
		
		TextView mobile_text = root.findViewById(R.id.card_text1);
		mobile_text.setText(profile.phoneNo);
		mobile_text.setOnClickListener(v -> FancyToast.makeText(v.getContext(), "Contact support! To change mobile number", Toast.LENGTH_LONG, FancyToast.INFO, false).show());
		
		TextView change_password = root.findViewById(R.id.card_text3);
		change_password.setOnClickListener(this::changePassword);
		
		ConstraintLayout my_channel = root.findViewById(R.id.my_channel);
		my_channel.setOnClickListener(this::openChannel);
		
		ConstraintLayout downloads = root.findViewById(R.id.downloads);
		downloads.setOnClickListener(v -> {
			Intent intent = new Intent(v.getContext(), DownloadsActivity.class);
			v.getContext().startActivity(intent);
		});
		
		Button verify_email_btn2 = root.findViewById(R.id.verify_email_btn2);
		// The flag is a string checked case-sensitively: the button shows only when it contains
		// "False", and any other value hides it.
		if (profile.isEmailVerify.contains("False"))
			verify_email_btn2.setVisibility(View.VISIBLE);
		else verify_email_btn2.setVisibility(View.GONE);
		verify_email_btn2.setOnClickListener(this::sendVerificationEmail);
		
		// Replaces the shared session state with a fresh read; loadAvatar, onStart and each
		// request's getParams read this object.
		SessionHelper.authState = new AppDatabase(getActivity()).getUser();
		
		try {
			String value = SessionHelper.authState.avatar;
			
			URI oldUri = new URI(value);
			
			URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(),
								 oldUri.getPath(), null, oldUri.getFragment());
			
			String avatarServerPath = newUri.toString();
			
			loadAvatar(avatar, avatarServerPath);
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		avatar.setOnClickListener(this::pickAvatarImage);
		
		View my_institute = root.findViewById(R.id.my_institute);
		// The flag is compared case-insensitively; when it lacks "true" the view keeps its layout
		// visibility and gets no listener.
		if (SessionHelper.authState.isInstituteOwner.toLowerCase().contains("true")) {
			my_institute.setVisibility(View.VISIBLE);
			my_institute.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					Intent intent = new Intent(v.getContext(), AdminHome.class);
					v.getContext().startActivity(intent);
				}
			});
		}
		
		return root;
	}
	
	/** {@link Fragment} method for activity start callback */
	@Override
	public void onStart() {
		super.onStart();
		
		username.setText(profile.username);
		
		try {
			// Loads again from the stored URL with its query intact; a NullPointerException from
			// an absent session or avatar falls back to the bundled white avatar icon.
			loadAvatar(avatar, SessionHelper.authState.avatar);
		} catch (NullPointerException npe) {
			avatar.setImageResource(R.drawable.ic_avatar_white);
			Log.d(TAG, "error 1005 - " + npe.getLocalizedMessage());
		}
	}
	
	/** Load Profile Avatar from the {@param URL} to the {@param imageView}
	 * <p>
	 * @param imageView for avatar
	 * @param URL location of the avatar image
	 */
	public final void loadAvatar(ImageView imageView, String URL) {
		
		// The file name is the device's ANDROID_ID plus ".jpg", the same path onActivityResult
		// writes to, so a local file always takes precedence over the URL argument.
		String AVATAR_FILE_PATH = requireActivity().getExternalFilesDir("Media") + "/Images/Profile/" + Settings.Secure.getString(requireActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + ".jpg";
		
		final File avatarFile = new File(AVATAR_FILE_PATH);
		
		File myDir = new File(getActivity().getExternalFilesDir("Media") + "/Images/Profile/");
		
		// The folder has to exist for the FileOutputStream in the target below to open the file.
		if (!myDir.exists()) //noinspection ResultOfMethodCallIgnored
			myDir.mkdirs();
		
		// Once this file exists the URL is ignored, so a changed server avatar appears only after
		// the file is replaced.
		if (avatarFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
			imageView.setImageBitmap(myBitmap);
		} else {
			// The first load shows the image straight in the view; the second load, into the
			// Target, supplies the bitmap that gets written to disk.
			Picasso.get().load(URL).into(imageView);
			
			RequestCreator requestCreator = Picasso.get().load(URL);
			
			final Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					try {
						// Writes a quality-90 JPEG to the cache path and then shows the same
						// bitmap; on IOException the trace is printed and the view keeps what the
						// first load put there.
						FileOutputStream out = new FileOutputStream(avatarFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
						out.close();
						
						imageView.setImageBitmap(bitmap);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				@Override public void onBitmapFailed(Exception e, Drawable drawable) {
				
				}
				
				@Override public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			
			requestCreator.into(target);
		}
	}
	
	
	
	/**
	 * First of two dialogs; the one-element arrays let the lambdas carry the old and new password
	 * across the dialog callbacks.
	 */
	public void changePassword(View view) {
		
		final String[] oldPasswordArg = new String[1];
		final String[] newPasswordArg = new String[1];
		
		LovelyTextInputDialog dialog = new LovelyTextInputDialog(context);
		
		dialog.setTopColorRes(R.color.colorPrimaryBackground);
		
		dialog.setTitle("Change Password Step 1");
		dialog.setMessage("Your old password here");
		dialog.setIcon(R.drawable.ic_password);
		// Accepts only text with no whitespace and at least six characters: "secret1" passes,
		// while "abc 12" and "abc12" fail.
		dialog.setInputFilter("Old password must be more than 5 characters!", (String text) -> text.matches("^(?=\\S+$).{6,}$"));
		dialog.setConfirmButton("Next", text -> showNewPasswordDialog(oldPasswordArg, newPasswordArg, text));
		
		dialog.show();
	}
	
	public void showNewPasswordDialog(String[] oldPasswordArg, String[] newPasswordArg, String text) {
		
		// Keeps the first dialog's input so the confirm lambda below can pass it to resetPassword
		// together with the new one.
		oldPasswordArg[0] = text;
		
		LovelyTextInputDialog dialog = new LovelyTextInputDialog(context);
		
		dialog.setTopColorRes(R.color.colorPrimaryBackground);
		
		dialog.setTitle("Change Password Step 2");
		dialog.setMessage("Your new password here");
		dialog.setIcon(R.drawable.ic_password);
		// Same rule as step one: six or more characters and no whitespace.
		dialog.setInputFilter("New password must be more than 5 characters!", (String input) -> input.matches("^(?=\\S+$).{6,}$"));
		dialog.setConfirmButton("Verify", newPassword -> {
			newPasswordArg[0] = newPassword;
			resetPassword(oldPasswordArg[0], newPasswordArg[0]);
		});
		
		dialog.show();
	}
	
	/**
	 * Hashes the ISO-8859-1 bytes of the text with SHA-1 and returns the 20-byte digest as 40
	 * lowercase hex characters.
	 */
	public static String sha1Hex(ProfileFragment profileFragment, String clearString) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		byte[] bytes = clearString.getBytes(StandardCharsets.ISO_8859_1);
		messageDigest.update(bytes, 0, bytes.length);
		byte[] hash = messageDigest.digest();
		StringBuilder hexString = new StringBuilder();
		for (byte b : hash) {
			// Two passes per byte, high nibble first: the top four bits are taken, then the byte
			// is shifted left four and masked so the low nibble moves up; 0x3C gives '3' then 'c'.
			for (int j = 0; j < 2; ++j) {
				// The & 0x0F discards the sign bits that >>> keeps when a negative byte widens to
				// int, so 0xAB still yields 0xA.
				int value = (b >>> 4) & 0x0F;
				// Values 0 to 9 map to '0' to '9' and 10 to 15 to 'a' to 'f'; 12 becomes 'a' + 2 =
				// 'c'.
				char chr = (char) (value <= 9 ? '0' + value : 'a' + value - 10);
				hexString.append(chr);
				b <<= 4;
				b &= 0xFF;
			}
		}
		return hexString.toString();
	}
	
	/**
	 * Posts the session phone number and application id with the SHA-1 hex of both passwords; the
	 * JSON "error" flag selects a success or error toast showing the server's "message".
	 */
	public final void resetPassword(String oldPasswordArg, String newPasswordArg) {
		
		/* Step 1): Creating a String Request */
		StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/profile/reset_password/", response -> {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (!jsonObject.getBoolean("error")) {
							
							String message = jsonObject.getString("message");
							
							FancyToast.makeText(context, message, Toast.LENGTH_LONG, FancyToast.SUCCESS, true).show();
							
						} else {
							String message = jsonObject.getString("message");
							FancyToast.makeText(context, message, Toast.LENGTH_LONG, FancyToast.ERROR, true).show();
						}
						
					} catch (JSONException e) {
						Log.e(TAG + "1008", "Error: " + e.getLocalizedMessage());
					}
				},
				error -> {
					Log.e(TAG + "1007", "Error - " + error.getLocalizedMessage());
					Toast.makeText(context, "Please check your password", 2).show();
				}) {
			/* Step 2): Adding Headers */
			@Override
			public Map<String, String> getHeaders() {
				return SessionHelper.getAuthHeaders(context);
			}
			
			/* Step 3): Add Parameters */
			@Override
			public Map<String, String> getParams() {
				/* --- Server parameters --- */
				String oldPassword = "";
				String newPassword = "";
				// If SHA-1 is unavailable the exception is printed and the empty strings are sent
				// as both password values.
				try {
					oldPassword = sha1Hex(ProfileFragment.this, oldPasswordArg);
					newPassword = sha1Hex(ProfileFragment.this, newPasswordArg);
				} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Map<String, String> params = new HashMap<>();
				
				/* --- Server parameters --- */
				String username = SessionHelper.authState.phoneNo;
				String application_id = SessionHelper.authState.applicationId;
				/* --- Putting them together --- */
				params.put("phone", username);
				params.put("application_id", application_id);
				params.put("password", oldPassword);
				params.put("new_password", newPassword);
				// Only the key names are logged, keeping the hashes out of the log.
				Log.e(TAG + "params -", params.keySet().toString());
				
				return params;
			}
		};
		
		/* Step 5): Send Request to server */
		InANutshell.getInstance().addToRequestQueueWithTag(request, TAG);
	}
	
	public void openChannel(View view) {
			// An author flag containing "true" in any case opens the channel screen; otherwise the
			// dialog offers to ask an admin for author rights.
			if (profile.isAuthor.toLowerCase().contains("true")) {
				Intent intent = new Intent(view.getContext(), Channel.class);
				view.getContext().startActivity(intent);
			} else {
				LovelyStandardDialog dialog = new LovelyStandardDialog(view.getContext());
				dialog.setTopColorRes(R.color.colorPrimaryBackground);
				dialog.setTitle("Want be an Author?");
				dialog.setMessage("Hey, We noticed you want to use author only features. " +
									   "If you want to be an author, " +
									   "don't hesitate to request us!. " +
									   "Admins will accept your request soon!");
				dialog.setIcon(R.drawable.app_icon);
				dialog.setPositiveButton("Request admin", v -> sendAuthorRequest());
				dialog.setNegativeButton(android.R.string.no, null);
				dialog.show();
			}
	}
	
	/**
	 * Posts no parameters, only auth headers; the response counts as success when it parses as
	 * JSON with an "error" key, whatever that key holds, and otherwise shows the generic error
	 * toast.
	 */
	public final void sendAuthorRequest() {
		StringRequest request = new StringRequest(
				Request.Method.POST, "https://portal.example/requests/request_for_author/", response -> {
			try {
				JSONObject jsonObject = new JSONObject(response);
				jsonObject.getString("error");
				
				FancyToast.makeText(getActivity(), "Request sent to admin!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
				Log.e(TAG, ""+e.getLocalizedMessage());
			}
		}, error -> {
			Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
			Log.e(TAG, ""+error.getLocalizedMessage());
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return SessionHelper.getAuthHeaders(context);
			}
			
			@Override
			public Map<String, String> getParams() {
				
				/* --- Server parameters --- */
				Map<String, String> params = new HashMap<>();
				return params;
			}
		};
		
		/* Adding request to request queue */
		InANutshell.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Posts through VerificationEmailRequest, built with this fragment; the raw response is logged
	 * first and then handled as in resetPassword.
	 */
	public void sendVerificationEmail(View view) {
		
		/* Step 1): Creating a String Request */
		VerificationEmailRequest request = new VerificationEmailRequest(this, Request.Method.POST, "https://portal.example/account/send_verification_email/",
				response -> {
					/* Step 4): Logging Response */
					Log.e(TAG + "1008", "Response: " + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (!jsonObject.getBoolean("error")) {
							
							String message = jsonObject.getString("message");
							
							FancyToast.makeText(context, message, Toast.LENGTH_LONG, FancyToast.SUCCESS, true).show();
							
						} else {
							String message = jsonObject.getString("message");
							FancyToast.makeText(context, message, Toast.LENGTH_LONG, FancyToast.ERROR, true).show();
						}
						
					} catch (JSONException e) {
						Log.e(TAG + "1008", "Error: " + e.getLocalizedMessage());
					}
				},
				error -> {
					Log.e(TAG + "1007", "Error - " + error.getLocalizedMessage());
					Toast.makeText(context, "Please check your password", 2).show();
				});
		
		/* Step 5): Send Request to server */
		InANutshell.getInstance().addToRequestQueueWithTag(request, TAG);
	}
	
	/**
	 * Request code 2 is the value onActivityResult checks; it reads the chosen file from the
	 * "result_file_path" extra.
	 */
	public void pickAvatarImage(View view) {
		// Use custom library with camera and gallery support
		Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
		intent.putExtra("flag_compress", false);
		intent.putExtra("flag_camera", true);
		intent.putExtra("flag_gallery", true);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Pre-fills the dialog with the bio currently shown; on confirm the label changes at once,
	 * before updateBio's request has answered.
	 */
	public void showAboutMeDialog(View root, TextView course_learn, View v) {
		
		LovelyTextInputDialog dialog = new LovelyTextInputDialog(root.getContext());
		
		dialog.setTopColorRes(R.color.colorPrimaryBackground);
		
		dialog.setTitle("About me");
		dialog.setMessage("Update your bio");
		
		String bio = course_learn.getText().toString();
		
		dialog.setInitialInput(bio);
		dialog.setIcon(R.drawable.ic_password);
		dialog.setConfirmButton("Update", text -> {
			course_learn.setText(text);
			updateBio(text);
		});
		
		dialog.show();
	}
	
	
	
	public final void updateBio(String text) {
		
		// The bio travels URL-encoded in the query string of a GET, so "Hi there" is sent as
		// "Hi%20there".
		StringRequest request = new StringRequest(Request.Method.GET, "https://portal.example/profile/update_bio/?bio=" + Uri.encode(text),
											  response -> {
			
			Log.e("response_course_data", "data:" + response);
			try {
				
				// Session state and the stored bio change only when a response arrives; on a
				// failed request the label shows the new text while session and database keep the
				// old one.
				AppDatabase appDatabase = new AppDatabase(getActivity());
				SessionHelper.authState.userBio = text;
				appDatabase.updateUserBio(SessionHelper.authState.id, text);
				
			} catch (Exception e) {
				try {
					Log.e("error in 3",e.toString());
				} catch (Exception ex) {
					Log.e("JsonExeptionCourseData", "courseData:" + ex.toString());
				}
			}
		}, error -> Log.e("VolleyErrorCourseData", "corseData:" + error.toString())) {
			/* Step 2 - c): Adding Headers */
			@Override
			public Map<String, String> getHeaders() {
				return SessionHelper.getAuthHeaders(context);
			}
		};
		
		// Queued with an empty tag, unlike the other requests here, which use TAG.
		InANutshell.getInstance().addToRequestQueueWithTag(request, "");
	}
	
	/** {@link Fragment} method for activity result callback */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles only a successful pick for request code 2.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			
			String filePath = Objects.requireNonNull(data).getStringExtra("result_file_path");
			
			final String AVATAR_FILE_PATH = requireActivity().getExternalFilesDir("Media") + "/Images/Profile/" + Settings.Secure.getString(requireActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + ".jpg";
			
			File avatarFile = new File(AVATAR_FILE_PATH);
			
			// Below API 23 nothing is copied, so whatever file is already at the cache path from
			// an earlier pick or download is what gets decoded and uploaded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					
					Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
					
					String filePath_CacheDir = getActivity().getCacheDir().getPath() + File.separator;
					
					Bitmap.CompressFormat _Extension = Bitmap.CompressFormat.PNG;
					
					String filePathDestinationPath = getActivity().getExternalFilesDir("Media") + "/Images/Profile/";
					
					// The shrunk copy first keeps the picked file's name in the profile folder;
					// the rename below moves it onto the ANDROID_ID path that loadAvatar reads.
					File sourceFile = new File(Objects.requireNonNull(filePath));
					String fileName = sourceFile.getName();
					String filePathDestinationFinal = filePathDestinationPath + File.separator + fileName;
					
					File newFileDest = new File(filePathDestinationFinal);
					File newFileDestWithoutFilename = newFileDest.getParentFile();
					if (!newFileDestWithoutFilename.exists()) newFileDestWithoutFilename.mkdirs();
					
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(filePathDestinationFinal);
						
						// Compressor scales the picked image to fit 100 by 100 pixels; it is then
						// written as PNG, for which the quality argument has no effect.
						Bitmap out_bit = new Compressor(context).setMaxWidth(100).setMaxHeight(100).compressToBitmap(sourceFile);
						
						int quality = 60; // 0 - 100
						out_bit.compress(_Extension, quality, out);
					} finally {
						if (out != null) {
							out.flush();
							out.close();
						}
					}
					File imageFile = new File(filePathDestinationFinal);
					
					// Moves the shrunk image onto the cache path so both loadAvatar and the decode
					// below pick it up.
					imageFile.renameTo(avatarFile.getAbsoluteFile());
				} catch (Exception ignored) {
					FancyToast.makeText(getActivity(), "Select image from Images Folder!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
				}
				Log.d(TAG, "Avatar FILE created: " + filePath);
			}
			
			/* Creating the avatar to send in parameters */
			
			final Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
			// A missing or undecodable cache file ends the method without uploading.
			if (bitmap == null) return;
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			// PNG is lossless, so quality 0 does not reduce the data; Base64.DEFAULT then adds
			// line breaks to the encoded text.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
			
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			
			final String avatarBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
			
			/* Upload the avatar to the server */
			AvatarUploadRequest request = new AvatarUploadRequest(ProfileFragment.this, Request.Method.POST,
																	   "https://portal.example/profile/update_avatar/",
				response -> {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// On success the server's new avatar URL replaces the session avatar and
						// is saved through repo, while the view shows the local bitmap; an error
						// flag shows the server message instead.
						if (!jsonObject.getBoolean("error")) {
							String message = jsonObject.getString("message");
							String avatarLocation = jsonObject.getString("avatar");
							SessionHelper.authState.avatar = avatarLocation;
							repo.updateUser(SessionHelper.authState);
							avatar.setImageBitmap(bitmap);
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
						} else {
							String message = jsonObject.getString("message");
							Toast.makeText(getActivity(), message, 3).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "Error 1011: " + e.getLocalizedMessage());
					}
				}, error -> { }, avatarBase64);
			
			InANutshell.getInstance().addToRequestQueueWithTag(request, TAG);
		}
	}
	
}
