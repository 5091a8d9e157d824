/*
 * Shows the device's videos at two levels: a top level listing the folders found in the MediaStore
 * video index, and a level showing the files of one chosen folder. loadVideos is the single
 * refresh path for both levels. It clears both adapters and the lists behind them, scans either
 * the index (when currentFolder is null) or the chosen folder, and puts the matching adapter into
 * the one RecyclerView. The top-level scan fills allVideos, and the folder scan later reads that
 * list to reuse indexed records. Rename and delete act on files directly and then rerun
 * loadVideos. Views are looked up through a per-view cache that is cleared in onDestroyView.
 */
package com.lanrinex.videoglancer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrinex.videoglancer.adapter.FolderAdapter;
import com.lanrinex.videoglancer.adapter.VideoAdapter;
import com.lanrinex.videoglancer.persistence.PlaybackRecord;
import com.lanrinex.videoglancer.util.CommonUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class VideoListFragment extends Fragment {

    /**
     * Holds the newInstance factory, so callers create the fragment without a constructor call of
     * their own.
     */
    public static final VideoListFragment.Companion Companion = new VideoListFragment.Companion();

    /**
     * Tags the storage permission request so that onRequestPermissionsResult can tell its answer
     * apart from other requests.
     */
    private final int permissionRequestCode = 1212;

    private FolderAdapter folderAdapter;

    private VideoAdapter videoAdapter;

    /**
     * Filled by the top-level scan, which empties it first so that records are not duplicated.
     * goUp empties it too before the rescan.
     */
    private final ArrayList<PlaybackRecord> allVideos = new ArrayList<>();

    /**
     * Records shown inside the current folder, handed to videoAdapter by the folder scan and
     * emptied at the start of each loadVideos.
     */
    private final ArrayList<PlaybackRecord> folderVideos = new ArrayList<>();

    /**
     * Parent directories of indexed videos, with no duplicates and no hidden names, sorted by
     * FileNameComparator before they reach folderAdapter.
     */
    private final ArrayList<File> folders = new ArrayList<>();

    /**
     * Null means the top-level folder list is showing. Otherwise it is the folder whose files are
     * listed, and goUp sets it back to null.
     */
    private File currentFolder;

    /**
     * Set by the first goUp call at the top level and reset by a delayed task 2000 ms later.
     */
    private boolean exitPrompted;

    /**
     * Maps a view id to the view found under this fragment's root, so repeated lookups skip
     * findViewById.
     */
    private HashMap viewCache;

    /**
     * Kept so that a later permission grant can dismiss the permission prompt.
     */
    private Snackbar snackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hint layout is shown only on the first open, and the flag is cleared at once, so it
        // does not appear on later opens even if the user never taps its button.
        if (AppPrefs.Companion.isFirstOpen()) {
            LinearLayout layout_first_open_prompt = (LinearLayout) findCachedView(R.id.layout_first_open_prompt);
            CommonUtilsKt.show(layout_first_open_prompt);
            ((TextView) findCachedView(R.id.btn_first_open_prompt)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    LinearLayout layout_first_open_prompt = (LinearLayout) findCachedView(R.id.layout_first_open_prompt);
                    CommonUtilsKt.hide(layout_first_open_prompt);
                }
            });
            AppPrefs.Companion.setFirstOpen(false);
        }

        ((ImageView) findCachedView(R.id.iv_return_up_folder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                goUp();
            }
        });
        ((ImageView) findCachedView(R.id.iv_refresh_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                loadVideos(true);
            }
        });
        // A single RecyclerView serves both levels, and loadVideos swaps folderAdapter and
        // videoAdapter in and out of it.
        RecyclerView rv_file_list = (RecyclerView) findCachedView(R.id.rv_file_list);
        rv_file_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        folderAdapter = new FolderAdapter(getActivity(), new FolderAdapter.FolderClickListener() {
            @Override
            public final void onFolderClick(File file) {
                // Folder clicks count only at the top level, so folders cannot be nested by
                // clicking.
                if (currentFolder == null) {
                    enterFolder(file);
                }
            }
        });
        videoAdapter = new VideoAdapter(getActivity(), new VideoAdapter.VideoListener() {
            @Override
            public void onVideoClick(PlaybackRecord video) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // The player receives the file path as a parsed Uri together with the title, under
                // a fixed action string.
                intent = intent.setData(Uri.parse(video.getUrl())).putExtra("video_name", video.getTitle());
                intent.setAction("action_view");
                startActivity(intent);
            }

            @Override
            public void onVideoLongClick(final PlaybackRecord video) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_video_edit).setItems(R.array.dialog_video_edit, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Item 0 of the edit menu opens rename and item 1 opens delete; any other
                        // index does nothing.
                        switch (which) {
                            case 0:
                                // The rename box is prefilled with the title minus its extension.
                                // renameVideo adds the old extension back, so the user edits only
                                // the base name.
                                EditTextDialogFragment dialog = EditTextDialogFragment.Companion.newInstance(getString(R.string.dialog_title_rename), getString(R.string.dialog_message_rename), Utils.removeExtension(video.getTitle()), new EditTextDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        renameVideo(video, text);
                                    }
                                });
                                FragmentActivity activity = getActivity();
                                dialog.show(activity.getFragmentManager(), "rename");
                                return;
                            case 1:
                                // Deletion happens only after the OK button of a second dialog;
                                // cancel just closes it.
                                new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_delete).setMessage(R.string.dialog_message_delete).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        deleteVideo(video);
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).show();
                                return;
                            default:
                                return;
                        }
                    }
                }).show();
            }
        });
        rv_file_list = (RecyclerView) findCachedView(R.id.rv_file_list);
        rv_file_list.setAdapter(folderAdapter);
        // Scanning, and showing the path bar, wait until storage access is granted. Otherwise the
        // answer arrives later in onRequestPermissionsResult.
        if (Utils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadVideos(false);
            LinearLayout layout_folder_path = (LinearLayout) findCachedView(R.id.layout_folder_path);
            CommonUtilsKt.show(layout_folder_path);
        } else {
            requestStoragePermission();
        }

    }

    private final void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    private final void enterFolder(File folder) {
        currentFolder = folder;
        TextView tv_folder_path = (TextView) findCachedView(R.id.tv_folder_path);
        tv_folder_path.setText("./" + folder.getName());
        loadVideos(false);
    }

    /**
     * Returns false only when already at the top level and a first call has happened less than
     * 2000 ms earlier. Every other call handles the event itself and returns true.
     */
    public final boolean goUp() {
        ImageView iv_return_up_folder;
        if (currentFolder == null) {
            iv_return_up_folder = (ImageView) findCachedView(R.id.iv_return_up_folder);
            CommonUtilsKt.hide(iv_return_up_folder);
            if (exitPrompted) {
                return false;
            } else {
                exitPrompted = true;
                FragmentActivity activity = getActivity();
                CommonUtilsKt.showShortToast(activity, R.string.toast_exit);
                // A second back press within this window leaves the screen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        exitPrompted = false;
                    }
                }, 2000L);
                return true;
            }
        } else {
            // Leaving a folder resets the path label and reruns the top-level scan, which rebuilds
            // the folder list from the index.
            TextView tv_folder_path = (TextView) findCachedView(R.id.tv_folder_path);
            tv_folder_path.setText("./");
            this.currentFolder = null;
            allVideos.clear();
            loadVideos(false);
            return true;
        }
    }

    /**
     * The scan runs synchronously on the calling thread. Afterwards the progress bar and the
     * disabled buttons are restored after 500 ms when delayed is true, or at once otherwise.
     * During that time refresh and up cannot start another scan.
     */
    private final void loadVideos(boolean delayed) {
        ProgressBar bar_loading_file = (ProgressBar) findCachedView(R.id.bar_loading_file);
        CommonUtilsKt.show(bar_loading_file);
        ImageView iv_refresh_file = (ImageView) findCachedView(R.id.iv_refresh_file);
        iv_refresh_file.setClickable(false);
        ImageView iv_return_up_folder = (ImageView) findCachedView(R.id.iv_return_up_folder);
        iv_return_up_folder.setClickable(false);
        // Both levels are cleared every time, so neither adapter can show leftovers from the other
        // level or from an earlier scan.
        folderVideos.clear();
        videoAdapter.clear();
        folders.clear();
        folderAdapter.clear();
        class LoadVideosAction {
            public final void scan() {
                if (currentFolder == null) {
                    // At the top level: list every folder that holds indexed videos
                    ImageView iv_return_up_folder = (ImageView) findCachedView(R.id.iv_return_up_folder);
                    CommonUtilsKt.hide(iv_return_up_folder);
                    allVideos.clear();
                    FragmentActivity activity = getActivity();
                    ContentResolver cr = activity.getContentResolver();
                    // No selection is given, so every row of the external video index is read;
                    // path, name, duration, date and size feed each record.
                    Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_display_name", "duration", "date_modified", "_size", "_id"}, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        do {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            File file = new File(path);
                            // Index rows whose file no longer exists on disk are skipped and never
                            // reach allVideos or the folder list.
                            if (file.exists()) {
                                File folder = file.getParentFile();
                                // The index keeps the file's modified time in seconds.
                                PlaybackRecord video = new PlaybackRecord(cursor.getString(cursor.getColumnIndexOrThrow("_display_name")), cursor.getLong(cursor.getColumnIndexOrThrow("duration")), path, cursor.getLong(cursor.getColumnIndexOrThrow("_size")), cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")) * 1000, folder.getPath());
                                // Videos in hidden folders still go into allVideos, even though
                                // their folder is not listed.
                                allVideos.add(video);
                                // contains runs before the hidden-name check, so a folder seen
                                // again is skipped cheaply, while a hidden folder is tested again
                                // for each of its videos.
                                if (!folders.contains(folder)) {
                                    String folderName = folder.getName();
                                    // Hidden folders are left out
                                    if (!folderName.startsWith(".")) {
                                        folders.add(folder);
                                    }
                                }
                            }
                        } while (cursor.moveToNext());

                        cursor.close();
                        Collections.sort(folders, FileNameComparator.INSTANCE);
                        folderAdapter.addFolders(folders);
                        RecyclerView fileList = (RecyclerView) findCachedView(R.id.rv_file_list);
                        // The folder adapter is set again here because a previous folder scan may
                        // have left videoAdapter in the list.
                        fileList.setAdapter(folderAdapter);
                        if (folders.isEmpty()) {
                            TextView tv_video_list_prompt = (TextView) findCachedView(R.id.tv_video_list_prompt);
                            CommonUtilsKt.show(tv_video_list_prompt);
                            ((TextView) findCachedView(R.id.tv_video_list_prompt)).setText(R.string.no_videos_found);
                        } else {
                            TextView tv_video_list_prompt = (TextView) findCachedView(R.id.tv_video_list_prompt);
                            CommonUtilsKt.hide(tv_video_list_prompt);
                        }
                    } else {
                        // Both a null cursor and a cursor with no rows end here with the same
                        // prompt.
                        TextView tv_video_list_prompt = (TextView) findCachedView(R.id.tv_video_list_prompt);
                        CommonUtilsKt.show(tv_video_list_prompt);
                        ((TextView) findCachedView(R.id.tv_video_list_prompt)).setText(R.string.no_videos_found);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Inside a folder: list its files, reusing indexed records where path and date match
                    ImageView iv_return_up_folder = (ImageView) findCachedView(R.id.iv_return_up_folder);
                    CommonUtilsKt.show(iv_return_up_folder);
                    File folder = currentFolder;
                    if (folder != null) {
                        // The folder's files are read from disk rather than from the index, so
                        // files the index has not seen yet are listed too.
                        List<File> files = Utils.searchFiles(folder.getAbsolutePath());
                        for (File file : files) {
                            PlaybackRecord indexed = null;
                            // Each file is looked up with a linear pass over allVideos, which this
                            // scan does not refresh. The records therefore come from the most
                            // recent top-level scan.
                            for (PlaybackRecord video : allVideos) {
                                // Both the path and the timestamp, to the second, must match. A
                                // file changed since indexing gets a fresh record instead of its
                                // indexed one.
                                if (file.getAbsolutePath().equals(video.getUrl()) && video.getUpdatedAt() == file.lastModified() / 1000 * 1000) {
                                    indexed = video;
                                    break;
                                }
                            }

                            if (indexed != null) {
                                folderVideos.add(indexed);
                            } else {
                                CommonUtilsKt.logInfo("not indexed: " + file.getName());
                                // A record built from the file alone has duration 0, and its time
                                // is the full millisecond lastModified rather than a value cut to
                                // seconds.
                                folderVideos.add(new PlaybackRecord(file.getName(), 0L, file.getAbsolutePath(), file.length(), file.lastModified(), file.getParent()));
                            }
                        }
                    }

                    videoAdapter.setVideos(folderVideos);
                    RecyclerView fileList = (RecyclerView) findCachedView(R.id.rv_file_list);
                    fileList.setAdapter(videoAdapter);
                }
            }
        }

        // The local class only groups the scan. It is created and run once on each call.
        new LoadVideosAction().scan();
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                ProgressBar bar_loading_file = (ProgressBar) findCachedView(R.id.bar_loading_file);
                CommonUtilsKt.hide(bar_loading_file);
                ImageView iv_refresh_file = (ImageView) findCachedView(R.id.iv_refresh_file);
                iv_refresh_file.setClickable(true);
                ImageView iv_return_up_folder = (ImageView) findCachedView(R.id.iv_return_up_folder);
                iv_return_up_folder.setClickable(true);
            }
        }, delayed ? 500L : 0L);
    }

    private final void renameVideo(PlaybackRecord video, String newName) {
        // The new name keeps the old extension. For example, title "clip.mp4" and input "trip"
        // give "trip.mp4" in the same folder.
        File target = new File(video.getFolder(), newName + '.' + Utils.getExtension(video.getTitle()));
        // An empty name or one with a character that Utils rejects is refused before any file
        // operation.
        if (newName.length() != 0 && !Utils.hasInvalidFileNameChar(newName)) {
            // An existing target stops the rename with its own toast, so renameTo is never asked
            // to replace a file.
            if (target.exists()) {
                FragmentActivity activity = getActivity();
                CommonUtilsKt.showShortToast(activity, R.string.toast_error_same_file_name);
            } else {
                boolean renamed = new File(video.getFolder(), video.getTitle()).renameTo(target);
                if (renamed) {
                    FragmentActivity activity = getActivity();
                    CommonUtilsKt.showShortToast(activity, R.string.toast_rename_succeed);
                    // A successful rename reruns the scan with the delay, so the list shows the
                    // new name.
                    loadVideos(true);
                } else {
                    FragmentActivity activity = getActivity();
                    CommonUtilsKt.showShortToast(activity, R.string.toast_error_can_not_rename);
                }
            }
        } else {
            FragmentActivity activity = getActivity();
            CommonUtilsKt.showShortToast(activity, R.string.toast_error_invalid_file_name);
        }
    }

    private final void deleteVideo(PlaybackRecord video) {
        String name = video.getTitle();
        File file = new File(video.getFolder(), video.getTitle());
        // The title must be non-empty, contain no rejected characters and name a file that exists.
        // Any failure gives the generic delete-failed toast, while a failed delete call gives a
        // different one.
        if (name.length() != 0 && !Utils.hasInvalidFileNameChar(name) && file.exists()) {
            boolean deleted = new File(video.getFolder(), video.getTitle()).delete();
            if (deleted) {
                FragmentActivity activity = getActivity();
                CommonUtilsKt.showShortToast(activity, R.string.toast_delete_succeed);
                loadVideos(true);
            } else {
                FragmentActivity activity = getActivity();
                CommonUtilsKt.showShortToast(activity, R.string.toast_error_can_not_delete);
            }
        } else {
            FragmentActivity activity = getActivity();
            CommonUtilsKt.showShortToast(activity, R.string.toast_error_delete_failed);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {
            // An empty result array means the request was interrupted, and it is treated like a
            // denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant the same steps run as when the permission was already held at view
                // creation, and any open permission snackbar is closed.
                loadVideos(false);
                LinearLayout layout_folder_path = (LinearLayout) findCachedView(R.id.layout_folder_path);
                CommonUtilsKt.show(layout_folder_path);
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            } else {
                // On denial the progress bar is hidden and the prompt text is replaced with the
                // cannot-access message.
                ProgressBar bar_loading_file = (ProgressBar) findCachedView(R.id.bar_loading_file);
                CommonUtilsKt.hide(bar_loading_file);
                TextView tv_video_list_prompt = (TextView) this.findCachedView(R.id.tv_video_list_prompt);
                CommonUtilsKt.show(tv_video_list_prompt);
                ((TextView) this.findCachedView(R.id.tv_video_list_prompt)).setText(R.string.cannot_access_videos);
                // The prompt stays until dismissed. Its action asks for the permission again.
                this.snackbar = Snackbar.make(this.findCachedView(R.id.tv_video_list_prompt), R.string.snack_permission_request, Snackbar.LENGTH_INDEFINITE).setAction(R.string.snack_agree, new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        requestStoragePermission();
                    }
                });
                if (snackbar != null) {
                    snackbar.show();
                }
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public final VideoListFragment newInstance() {
            return new VideoListFragment();
        }
    }

    /**
     * Looks up the cache first and falls back to findViewById on the current root view. Returns
     * null when the fragment has no view yet or no longer has one. A null lookup result is stored
     * as well, but it reads back as missing, so that id is looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Clearing the cache means views from a destroyed hierarchy are not returned after the view is
     * recreated.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        // The cache is cleared every time the view is torn down, so findCachedView resolves ids
        // against the next root view.
        super.onDestroyView();
        this.clearViewCache();
    }

}
