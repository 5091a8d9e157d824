/*
 * Shows a dialog for choosing the tracks of one renderer of an ExoPlayer DefaultTrackSelector.
 * showSelectionDialog reads the renderer's groups, their adaptive support and the current override
 * into fields. buildView then adds a Disabled row, a Default row, one row per track and, when some
 * group is adaptive, a random-adaptation row. Clicks on rows change only the working pair
 * rendererDisabled and selection, and updateCheckedStates redraws every check mark from that pair.
 * Only the dialog's OK button writes the pair back to trackSelector; Cancel drops it.
 */
package com.lanrinex.videoglancer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.Arrays;

final class TrackSelectionHelper implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Shared by every instance: fixedFactory serves single-track overrides, and randomFactory
     * serves multi-track ones when the random row is checked.
     */
    private static final TrackSelection.Factory fixedFactory =
            new FixedTrackSelection.Factory();
    private static final TrackSelection.Factory randomFactory =
            new RandomTrackSelection.Factory();

    private final DefaultTrackSelector trackSelector;
    /**
     * May be null. Then no group counts as adaptive, the random row is never built, and no
     * multi-track override can be formed.
     */
    private final TrackSelection.Factory adaptiveFactory;

    /**
     * Set anew by each showSelectionDialog. rendererDisabled and selection are working copies that
     * reach trackSelector only in the OK handler.
     */
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    private boolean[] trackGroupsAdaptive;
    private boolean rendererDisabled;
    private SelectionOverride selection;

    /**
     * Created by buildView. trackViews is indexed [group][track] like trackGroups, matching the
     * Pair tags read in onClick.
     */
    private CheckedTextView disabledView;
    private CheckedTextView defaultView;
    private CheckedTextView randomView;
    private CheckedTextView[][] trackViews;
    private MappedTrackInfo trackInfo;


    public TrackSelectionHelper(DefaultTrackSelector trackSelector,
                                TrackSelection.Factory adaptiveFactory) {
        this.trackSelector = trackSelector;
        this.adaptiveFactory = adaptiveFactory;
    }

    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappedTrackInfo trackInfo, int rendererIndex) {
        this.trackInfo = trackInfo;
        this.rendererIndex = rendererIndex;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        trackGroupsAdaptive = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            // A group gets multi-choice rows only if adaptiveFactory is set, trackInfo.getAdaptiveSupport(...) is
            // nonzero and trackGroups.get(i).length is above 1.
            trackGroupsAdaptive[i] = adaptiveFactory != null
                    && trackInfo.getAdaptiveSupport(rendererIndex, i, false) != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
                    && trackGroups.get(i).length > 1;
        }
        rendererDisabled = trackSelector.getRendererDisabled(rendererIndex);
        // The override for these exact groups, or null when there is none; the dialog starts from
        // this value and from rendererDisabled.
        selection = trackSelector.getSelectionOverride(rendererIndex, trackGroups);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // builder.getContext() is the dialog's themed context, so rows inflate with the dialog
        // theme. The Cancel button has no listener, so closing that way leaves trackSelector
        // untouched.
        builder.setTitle(title).setView(buildView(builder.getContext()))
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @SuppressLint("InflateParams")
    private View buildView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.track_selection_dialog, null);
        ViewGroup root = (ViewGroup) view.findViewById(R.id.root);

        // Resolves the theme's selectableItemBackground so each row shows touch feedback; the
        // result is 0 if the theme lacks it. The TypedArray is recycled at once and not read after
        // that.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackground});
        int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
        attributeArray.recycle();

        // Rows are added to root in display order: Disabled, a divider, Default, then the track
        // groups.
        disabledView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
        disabledView.setBackgroundResource(selectableItemBackgroundResourceId);
        disabledView.setText(R.string.selection_disabled);
        disabledView.setFocusable(true);
        disabledView.setOnClickListener(this);
        root.addView(disabledView);

        defaultView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
        defaultView.setBackgroundResource(selectableItemBackgroundResourceId);
        defaultView.setText(R.string.selection_default);
        defaultView.setFocusable(true);
        defaultView.setOnClickListener(this);
        root.addView(inflater.inflate(R.layout.list_divider, root, false));
        root.addView(defaultView);

        trackViews = new CheckedTextView[trackGroups.length][];
        boolean haveAdaptiveTracks = false;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            boolean enableMultipleChoiceForMultipleTracks = trackGroupsAdaptive[groupIndex];
            haveAdaptiveTracks |= enableMultipleChoiceForMultipleTracks;
            trackViews[groupIndex] = new CheckedTextView[trackGroup.length];
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                // A divider opens each non-empty group; an empty group adds nothing.
                if (trackIndex == 0) {
                    root.addView(inflater.inflate(R.layout.list_divider, root, false));
                }
                // Multi-choice rows mark groups where several tracks may be ticked together.
                int trackViewLayoutId = enableMultipleChoiceForMultipleTracks ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice;
                CheckedTextView trackView = (CheckedTextView) inflater.inflate(trackViewLayoutId, root, false);
                trackView.setBackgroundResource(selectableItemBackgroundResourceId);
                trackView.setText(DrmUtil.buildTrackName(trackGroup.getFormat(trackIndex)));
                // Only handled rows are clickable and tagged. The others are disabled, so the
                // tag cast in onClick only meets tagged rows.
                if (trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex) == RendererCapabilities.FORMAT_HANDLED) {
                    trackView.setFocusable(true);
                    trackView.setTag(Pair.create(groupIndex, trackIndex));
                    trackView.setOnClickListener(this);
                } else {
                    trackView.setFocusable(false);
                    trackView.setEnabled(false);
                }
                trackViews[groupIndex][trackIndex] = trackView;
                root.addView(trackView);
            }
        }

        // Built at most once per dialog, and only if some group is adaptive. onClick reads
        // randomView.isChecked only on paths where this holds.
        if (haveAdaptiveTracks) {
            // Add the "enable random adaptation" item.
            randomView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice, root, false);
            randomView.setBackgroundResource(selectableItemBackgroundResourceId);
            randomView.setText(R.string.enable_random_adaptation);
            randomView.setOnClickListener(this);
            root.addView(inflater.inflate(R.layout.list_divider, root, false));
            root.addView(randomView);
        }

        // Sets the first check marks from the state read in showSelectionDialog.
        updateCheckedStates();
        return view;
    }

    /**
     * Called after buildView and after every row click. CheckedTextView does not toggle itself on
     * click, so these marks are the only source of each row's checked state.
     */
    private void updateCheckedStates() {
        disabledView.setChecked(rendererDisabled);
        // Default is checked when the renderer is on and no override is set.
        defaultView.setChecked(!rendererDisabled && selection == null);
        for (int groupIndex = 0; groupIndex < trackViews.length; groupIndex++) {
            for (int trackIndex = 0; trackIndex < trackViews[groupIndex].length; trackIndex++) {
                // A track row is checked when the override is in its group and lists that track.
                // For example, an override of group 1 with [0, 2] checks rows (1,0) and (1,2)
                // only.
                trackViews[groupIndex][trackIndex].setChecked(selection != null
                        && selection.groupIndex == groupIndex && selection.containsTrack(trackIndex));
            }
        }
        if (randomView != null) {
            // The random row is enabled only when selection.length is above 1. While it is disabled,
            // its check state is left as it was.
            boolean enableRandomIsEnabled = !rendererDisabled && selection != null
                    && selection.length > 1;
            randomView.setEnabled(enableRandomIsEnabled);
            randomView.setFocusable(enableRandomIsEnabled);
            if (enableRandomIsEnabled) {
                randomView.setChecked(!rendererDisabled
                        && selection.factory instanceof RandomTrackSelection.Factory);
            }
        }
    }

    // DialogInterface.OnClickListener

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Renderer state is written first. With no override, clearSelectionOverrides removes every
        // override for this renderer, not only those for these groups.
        trackSelector.setRendererDisabled(rendererIndex, rendererDisabled);
        if (selection != null) {
            trackSelector.setSelectionOverride(rendererIndex, trackGroups, selection);
        } else {
            trackSelector.clearSelectionOverrides(rendererIndex);
        }
    }

    // View.OnClickListener

    @Override
    public void onClick(View view) {
        // Disabled and Default both drop the override; they differ only in rendererDisabled.
        if (view == disabledView) {
            rendererDisabled = true;
            selection = null;
        } else if (view == defaultView) {
            rendererDisabled = false;
            selection = null;
        } else if (view == randomView) {
            // Reachable only while the row is enabled, so selection is non-null here. isChecked
            // gives the state before this click, so the tracks stay and only the factory flips
            // between random and adaptive.
            setOverride(selection.groupIndex, selection.tracks, !randomView.isChecked());
        } else {
            // Picking any track turns the renderer back on.
            rendererDisabled = false;
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
            int groupIndex = tag.first;
            int trackIndex = tag.second;
            // Example: with an override in group 0 of [1, 2], a click on group 1 track 0 gives a
            // new fixed override of group 1 with [0].
            if (!trackGroupsAdaptive[groupIndex] || selection == null
                    || selection.groupIndex != groupIndex) {
                // Start new selection.
                selection = new SelectionOverride(fixedFactory, groupIndex, trackIndex);
            } else {
                // Expand the existing selection.
                boolean isEnabled = ((CheckedTextView) view).isChecked();
                int selectedCount = selection.length;
                if (isEnabled) {
                    if (selectedCount == 1) {
                        // Unchecking the last selected track disables the renderer.
                        selection = null;
                        rendererDisabled = true;
                    } else {
                        // Removing leaves at least one track, since the length was above 1;
                        // setOverride picks fixedFactory when only one remains.
                        setOverride(groupIndex, removeTrack(selection, trackIndex), randomView.isChecked());
                    }
                } else {
                    // randomView.isChecked() may still hold the mark from an earlier multi-track
                    // override, so growing from one track to two restores that random or adaptive
                    // choice.
                    setOverride(groupIndex, appendTrack(selection, trackIndex), randomView.isChecked());
                }
            }
        }
        updateCheckedStates();
    }

    /**
     * Factory choice: one track gives fixedFactory; more tracks give randomFactory when
     * enableRandomAdaptation is true, else adaptiveFactory. For example, group 0 with [0, 2] and
     * false gives adaptiveFactory.
     */
    private void setOverride(int group, int[] tracks, boolean enableRandomAdaptation) {
        TrackSelection.Factory factory = tracks.length == 1 ? fixedFactory
                : (enableRandomAdaptation ? randomFactory : adaptiveFactory);
        selection = new SelectionOverride(factory, group, tracks);
    }

    private static int[] appendTrack(SelectionOverride selection, int trackIndex) {
        int[] tracks = selection.tracks;
        // The array is copied, so selection.tracks is not changed. Click order is kept: [0, 2] plus 1
        // gives [0, 2, 1].
        tracks = Arrays.copyOf(tracks, tracks.length + 1);
        tracks[tracks.length - 1] = trackIndex;
        return tracks;
    }

    private static int[] removeTrack(SelectionOverride selection, int trackIndex) {
        // For example, length = 3 and tracks = [0, 2, 3]; removing 2 gives [0, 3]. trackIndex must occur
        // exactly once among the first length entries, or the write goes past the end of tracks.
        int[] tracks = new int[selection.length - 1];
        int trackCount = 0;
        // Loops selection.length times, since tracks.length is one less.
        for (int i = 0; i < tracks.length + 1; i++) {
            int track = selection.tracks[i];
            if (track != trackIndex) {
                tracks[trackCount++] = track;
            }
        }
        return tracks;
    }

}
