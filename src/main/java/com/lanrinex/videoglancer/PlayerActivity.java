/*
 * Builds one ExoPlayer per activity in onCreate and releases it in onDestroy. For a single video
 * it reads the MarkGroup key fields from the intent and looks the group up on an io thread. Once a
 * group id is known, it observes that group's marks into the list. Adding a mark may insert the
 * group first and then starts the same observation. The mark taps and the seek and speed buttons
 * all act on the shared player, and markGroupId ensures the marks are observed only once.
 */
package com.lanrinex.videoglancer;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lanrinex.videoglancer.adapter.MarkAdapter;
import com.lanrinex.videoglancer.callback.BookmarkListener;
import com.lanrinex.videoglancer.persistence.Mark;
import com.lanrinex.videoglancer.persistence.MarkGroup;
import com.lanrinex.videoglancer.util.AnalyticsKt;
import com.lanrinex.videoglancer.util.CommonUtilsKt;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays one video ("action_view") or a list of them ("action_view_list"), with track selection,
 * seek and speed steps, and the marks of the video's MarkGroup.
 */
public class PlayerActivity extends AppCompatActivity
        implements AddMarkDialogFragment.OnMarkAddListener {

    /**
     * Created in onCreate and released in onDestroy. Every listener and mark callback uses this
     * one instance.
     */
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Shares the player's selector, so choices made in its dialog change what the player renders.
     */
    private TrackSelectionHelper trackSelectionHelper;
    private MarkViewModel markViewModel;
    private MarkGroupViewModel markGroupViewModel;
    /**
     * Built at field initialization, before player exists. Its callbacks only run on taps, after
     * onCreate has set player. A click seeks to the mark's stored time in milliseconds, and a long
     * click deletes the mark.
     */
    private final MarkAdapter markAdapter = new MarkAdapter(new BookmarkListener() {
        @Override
        public void onMarkClick(Mark mark) {
            player.seekTo(mark.getTime());
        }

        @Override
        public void onMarkLongClick(Mark mark) {
            deleteMark(mark);
        }
    });

    /**
     * The MarkGroup's fields from the intent. A local file (no scheme or file://) is keyed by
     * location, anything else by site and webId; webId falls back to the play URL.
     */
    private boolean isLocal;
    private String name;
    /**
     * Empty-string defaults stand for fields the intent does not supply. A local video keeps url,
     * site, webId and playUrl empty, and a remote one keeps location empty.
     */
    private String location = "";
    private String url = "";
    private String site = "";
    private String webId = "";
    private String playUrl = "";
    private String ext = "";

    /**
     * Id of the group whose marks are observed, -1 until one is found or inserted.
     */
    private long markGroupId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();

        // One adaptive factory feeds both the selector and the helper, so overrides from the
        // dialog build the same kind of selection.
        TrackSelection.Factory adaptiveFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(adaptiveFactory);
        trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        // Every URI, local or remote, goes through this extractor factory. The user agent carries
        // the app name.
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name))));

        // Both view models are scoped to this activity, so the same instances come back after a
        // configuration change.
        markViewModel = ViewModelProviders.of(this).get(MarkViewModel.class);
        markGroupViewModel = ViewModelProviders.of(this).get(MarkGroupViewModel.class);
        name = intent.getStringExtra("video_name");
        // The intent contract: the action "action_view_list" with a "uri_list" string array, or
        // otherwise a single data URI.
        if ("action_view_list".equals(intent.getAction())) {
            // Marks need one video, so a list plays without them.
            String[] uris = intent.getStringArrayExtra("uri_list");
            MediaSource[] sources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                sources[i] = mediaSourceFactory.createMediaSource(Uri.parse(uris[i]));
            }
            // The sources play one after another in array order.
            player.prepare(new ConcatenatingMediaSource(sources));
            // readMarkGroupFields is skipped for a list, so hiding the add button keeps addMark
            // from running with empty key fields.
            CommonUtilsKt.hide(findViewById(R.id.btn_add_mark));
        } else {
            Uri uri = intent.getData();
            player.prepare(mediaSourceFactory.createMediaSource(uri));
            // Must run before findMarkGroupOnce, because findMarkGroup keys on isLocal, location,
            // site and webId.
            readMarkGroupFields(intent, uri);
            findMarkGroupOnce();
        }
        // Playback starts as soon as the source is ready.
        player.setPlayWhenReady(true);
        ((SimpleExoPlayerView) findViewById(R.id.player_view)).setPlayer(player);

        ((TextView) findViewById(R.id.tv_video_name)).setText(name);
        // The list starts empty and fills only after observeMarks attaches an observer.
        RecyclerView marksView = (RecyclerView) findViewById(R.id.rv_marks);
        marksView.setLayoutManager(new LinearLayoutManager(this));
        marksView.setAdapter(markAdapter);

        findViewById(R.id.btn_tracks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until the player has been prepared.
                DefaultTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                // The track dialog opens for renderer index 0.
                if (trackInfo != null) {
                    trackSelectionHelper.showSelectionDialog(PlayerActivity.this,
                            getString(R.string.player_tracks), trackInfo, 0);
                }
            }
        });
        findViewById(R.id.btn_add_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current position and duration in milliseconds and an empty
                // note. Its result comes back through onMarkAdded.
                AddMarkDialogFragment.newInstance(player.getCurrentPosition(), "",
                        player.getDuration(), PlayerActivity.this).show(getFragmentManager(), "add_mark");
            }
        });
        // A click steps by the single-finger value, a long click by the double-finger value.
        setStepListeners(R.id.btn_rewind, -AppPrefs.Companion.getSingleFingerSeek(this),
                -AppPrefs.Companion.getDoubleFingerSeek(this), true);
        setStepListeners(R.id.btn_forward, AppPrefs.Companion.getSingleFingerSeek(this),
                AppPrefs.Companion.getDoubleFingerSeek(this), true);
        // Speed steps are negative for slower, and step() rejects any result at or below 0.
        setStepListeners(R.id.btn_slower, -AppPrefs.Companion.getSingleFingerSpeed(this),
                -AppPrefs.Companion.getDoubleFingerSpeed(this), false);
        setStepListeners(R.id.btn_faster, AppPrefs.Companion.getSingleFingerSpeed(this),
                AppPrefs.Companion.getDoubleFingerSpeed(this), false);
    }

    @Override
    public void onMarkAdded(long positionMs, String note) {
        addMark(positionMs, note);
    }

    @Override
    public void onCancel() {
    }

    private void readMarkGroupFields(Intent intent, Uri uri) {
        isLocal = uri.getScheme() == null || "file".equals(uri.getScheme());
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // ext is set only from this extra and otherwise stays "".
        if (intent.getStringExtra("extension") != null) {
            ext = intent.getStringExtra("extension");
        }
        if (isLocal) {
            location = uri.getPath();
        } else {
            playUrl = uri.toString();
            // The full play URL is the default webId, so a remote video with no "web_id" extra
            // still has a distinct key together with site.
            webId = playUrl;
            if (intent.getStringExtra("web_url") != null) {
                url = intent.getStringExtra("web_url");
            }
            if (intent.getStringExtra("web_site") != null) {
                site = intent.getStringExtra("web_site");
            }
            if (intent.getStringExtra("web_id") != null) {
                webId = intent.getStringExtra("web_id");
            }
        }
    }

    /**
     * Runs on a background thread, as Room queries must.
     */
    private MarkGroup findMarkGroup() {
        // This key choice drives the lookups in findMarkGroupOnce, addMark and deleteMark, so
        // changing it changes which saved group a video maps to.
        return isLocal ? markGroupViewModel.findMarkGroupByLocation(location)
                : markGroupViewModel.findMarkGroupBySiteAndWebId(site, webId);
    }

    private void findMarkGroupOnce() {
        // Maybe.fromCallable completes empty when the callable returns null. A video with no saved
        // group therefore gets no observer until its first mark is added.
        Maybe.fromCallable(new Callable<MarkGroup>() {
            @Override
            public MarkGroup call() {
                return findMarkGroup();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MarkGroup>() {
                    @Override
                    public void accept(MarkGroup markGroup) {
                        observeMarks(markGroup.getId());
                    }
                });
    }

    private void observeMarks(long groupId) {
        // Both findMarkGroupOnce and addMark call this, and the first id wins. Example: a first
        // mark on a new video inserts group 5 and attaches the observer; later marks call again
        // and return here.
        if (markGroupId != -1) {
            return;
        }
        markGroupId = groupId;
        // The observer is tied to this activity's lifecycle, so updates stop when it is destroyed
        // and no removal is needed.
        markViewModel.getMarksForGroup(groupId).observe(this, new Observer<List<Mark>>() {
            @Override
            public void onChanged(List<Mark> marks) {
                if (marks != null) {
                    markAdapter.setMarks(marks);
                }
            }
        });
    }

    /**
     * Stores the mark in the video's group, inserting the group when there is none, and raises
     * the group's count.
     */
    private void addMark(final long positionMs, final String note) {
        Single.fromCallable(new Callable<MarkGroup>() {
            @Override
            public MarkGroup call() throws Exception {
                // The lookup, the optional insert, the mark insert and the count update run in
                // this order within one callable on the io thread. The result is never null,
                // because a missing group is created here.
                MarkGroup markGroup = findMarkGroup();
                if (markGroup == null) {
                    markGroup = new MarkGroup(name, location, url, site, webId, playUrl, ext);
                    // The id returned by the insert is set on the object, so the mark and the
                    // count update below refer to the new row.
                    markGroup.setId(markGroupViewModel.insertMarkGroup(markGroup));
                }
                markViewModel.insertMark(new Mark(markGroup.getId(), positionMs, note));
                // Example: a count of 3 becomes 4. The 4 is stored and also sent with the
                // analytics event.
                markGroup.setCount(markGroup.getCount() + 1);
                markGroupViewModel.updateMarkGroupCount(markGroup.getId(), markGroup.getCount());
                return markGroup;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MarkGroup>() {
                    @Override
                    public void accept(MarkGroup markGroup) {
                        // Runs on the main thread. It starts observing if this was the group's
                        // first mark, and otherwise returns at once.
                        observeMarks(markGroup.getId());
                        // site is "" for a local video.
                        AnalyticsKt.logAddMark(((App) getApplication()).getAnalytics(),
                                markGroup.getCount(), site);
                    }
                });
    }

    /**
     * Deletes the mark and lowers its group's count.
     */
    private void deleteMark(final Mark mark) {
        // Fire and forget on an io thread, with nothing reported back. The list updates through
        // the existing marks observer.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                markViewModel.deleteMark(mark);
                MarkGroup markGroup = findMarkGroup();
                // The count written is the stored count minus one, e.g. 4 becomes 3.
                markGroupViewModel.updateMarkGroupCount(markGroup.getId(), markGroup.getCount() - 1);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Seek steps are seconds; speed steps change the playback speed, which stays above 0.
     */
    private void setStepListeners(int buttonId, final float singleStep, final float doubleStep,
                                  final boolean isSeek) {
        View button = findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(singleStep, isSeek);
            }
        });
        // Returning true consumes the long press, so the click listener does not also step.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                step(doubleStep, isSeek);
                return true;
            }
        });
    }

    private void step(float value, boolean isSeek) {
        if (isSeek) {
            // The step is in seconds, converted to milliseconds. Example: at 5000 ms a step of -10
            // gives -5000, which is clamped to 0.
            player.seekTo(Math.max(0, player.getCurrentPosition() + (long) (value * 1000)));
        } else {
            // Example: at speed 1.0 a step of -0.5 gives 0.5, which is applied, but a second step
            // gives 0.0, which is ignored. Pitch stays at 1.
            float speed = player.getPlaybackParameters().speed + value;
            if (speed > 0) {
                player.setPlaybackParameters(new PlaybackParameters(speed, 1f));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Frees the player's resources, and nothing may use it afterwards.
            player.release();
        }
        super.onDestroy();
    }
}
