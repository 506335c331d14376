/*
 * Shows a retained dialog with one tab per track type. Each tab holds a TrackSelectionFragment
 * that keeps the user's disable flag and selection overrides as they change. The pager takes
 * fragments from trackTabs and tab titles from tabTypes at the same position, so both must be
 * filled in matching order before the view is created. Cancel and OK both just dismiss, and the
 * caller reads the choice back from the fragments.
 */
package app.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/** Allows a user to select a track. */
public final class TrackSelectionDialog extends DialogFragment {
  public TrackSelectionDialog() {
    // Keeps this instance across configuration changes, so trackTabs and tabTypes are not lost
    // when the activity is recreated.
    setRetainInstance(true);
  }

  /**
   * valueAt walks keys in ascending order, so page order follows the keys rather than the order of
   * insertion.
   */
  public final SparseArray<TrackSelectionFragment> trackTabs = new SparseArray<>();
  public final ArrayList<Integer> tabTypes = new ArrayList<>();

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
    dialog.setTitle(0);
    return dialog;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, /* attachToRoot= */ false);
    TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
    Button dialogCancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button dialogOkButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);
    // The child fragment manager makes the tab fragments children of this dialog, so they are kept
    // and removed with it.
    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    // Tabs are only shown when there is more than one track type
    tabLayout.setVisibility(trackTabs.size() <= 1 ? View.GONE : View.VISIBLE);

    dialogCancelButton.setOnClickListener(view -> dismiss());

    // Closes the dialog; the chosen tracks stay in the tabs' fragments
    dialogOkButton.setOnClickListener(view -> {
      getDialog();
      dismiss();
    });
    return dialogView;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
  }



  // Internal classes for managing fragments.

  public final class TrackPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public TrackPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public int getCount() {
      return trackTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
      return trackTabs.valueAt(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      Resources resources = getResources();
      // The title comes from the matching tabTypes entry. Any type other than audio, video or text
      // throws, so only those types may be added.
      switch (tabTypes.get(position)) {
        case C.TRACK_TYPE_AUDIO:
          return resources.getString(R.string.exo_track_selection_title_audio);
        case C.TRACK_TYPE_VIDEO:
          return resources.getString(R.string.exo_track_selection_title_video);
        case C.TRACK_TYPE_TEXT:
          return resources.getString(R.string.exo_track_selection_title_text);
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  /** Fragment to show a track selection in tab of the track selection dialog. */
  public static final class TrackSelectionFragment extends Fragment
      implements TrackSelectionView.TrackSelectionListener {
    public List<com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride> overrides;
    public boolean isDisabled;

    public TrackSelectionFragment() {
      // Retained as well, so isDisabled and overrides outlive a configuration change.
      setRetainInstance(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView =
          inflater.inflate(R.layout.exo_track_selection_dialog, container, /* attachToRoot= */ false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      // Offers an option to turn the type off, allows one override at a time and no adaptive mix
      // of tracks.
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(false);
      trackSelectionView.setAllowAdaptiveSelections(false);
      // Seeds the view with the last stored flag and overrides, so reopening the tab shows the
      // previous choice. It also registers this fragment to receive later changes.
      trackSelectionView.init(null, 0, isDisabled, overrides, null, /* listener= */ this);
      return rootView;
    }

    @Override
    public void onTrackSelectionChanged(
        boolean isDisabled, List<com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride> overrides) {
      // Stores the latest state on every change; nothing is applied to a player here.
      this.isDisabled = isDisabled;
      this.overrides = overrides;
    }
  }
}
