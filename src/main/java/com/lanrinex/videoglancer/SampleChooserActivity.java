/*
 * Builds a browsable list of playable samples from JSON sample lists and launches PlayerActivity
 * for the one tapped. onCreate picks the lists to read: either the URI the activity was started
 * with, or every asset ending in .exolist.json. LoadSamplesTask parses them off the main thread
 * into SampleGroup objects holding UriItem or PlaylistItem entries. populateSampleList binds the
 * groups to an expandable list, and a child click turns the item into an intent through
 * createIntent. Groups with the same name in different files are merged, and a failing file only
 * raises a toast.
 */
package com.lanrinex.videoglancer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SampleChooserActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_chooser);

        Intent intent = getIntent();
        // Null when the activity was started without data, which selects the bundled asset lists
        // instead.
        String dataUri = intent.getDataString();
        String[] uris;
        if (dataUri != null) {
            uris = new String[] {dataUri};
        } else {
            ArrayList<String> uriList = new ArrayList<>();
            AssetManager assetManager = getAssets();
            try {
                for (String asset : assetManager.list("")) {
                    if (asset.endsWith(".exolist.json")) {
                        uriList.add("asset:///" + asset);
                    }
                }
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), R.string.sample_list_load_error,
                        Toast.LENGTH_LONG).show();
            }
            uris = new String[uriList.size()];
            uriList.toArray(uris);
            // Sorting fixes the order in which files are read, and therefore the order in which
            // groups first appear in the list.
            Arrays.sort(uris);
        }

        // Parsing runs on a background thread, and the list is filled in onPostExecute.
        new LoadSamplesTask().execute(uris);
    }

    private void populateSampleList(List<SampleGroup> groups,
            boolean sawError) {
        // Only a toast is shown; groups from files that did parse are still displayed.
        if (sawError) {
            Toast.makeText(getApplicationContext(), R.string.sample_list_load_error,
                    Toast.LENGTH_LONG).show();
        }
        ExpandableListView sampleList = (ExpandableListView) findViewById(R.id.sample_list);
        sampleList.setAdapter(new SampleListAdapter(this, groups));
        sampleList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(
                    ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Indexes the same groups list the adapter was built from, so list positions map
                // directly to items.
                SampleItem sample = groups.get(groupPosition).samples.get(childPosition);
                playSample(sample);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void playSample(SampleItem sample) {
        startActivity(sample.createIntent(this));
    }

    /** Holds a group of samples. */
    private static final class SampleGroup {

        public final String title;
        public final List<SampleItem> samples;

        public SampleGroup(String title) {
            this.title = title;
            this.samples = new ArrayList<>();
        }
    }

    /**
     * Base for anything the list can play. createIntent here adds only the extras shared by single
     * items and playlists.
     */
    private abstract static class SampleItem {

        public final String title;
        public final boolean preferExtensionDecoders;
        public final DrmInfo drmInfo;

        public SampleItem(String title, boolean preferExtensionDecoders, DrmInfo drmInfo) {
            this.title = title;
            this.preferExtensionDecoders = preferExtensionDecoders;
            this.drmInfo = drmInfo;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, PlayerActivity.class);
            // Always written, so PlayerActivity sees false rather than a missing extra when the
            // JSON omits the key.
            intent.putExtra("prefer_extension_decoders", preferExtensionDecoders);
            // Without a DRM scheme, no DRM extras are added at all.
            if (drmInfo != null) {
                drmInfo.addToIntent(intent);
            }
            return intent;
        }
    }

    private static final class DrmInfo {

        public final UUID uuid;
        public final String licenseUrl;
        /**
         * Flattened name/value pairs in JSON order, so {"a":"1","b":"2"} becomes [a, 1, b, 2]. It
         * is null when the sample gave none.
         */
        public final String[] keyRequestPropertiesArray;
        public final boolean multiSession;

        public DrmInfo(
                UUID uuid,
                String licenseUrl,
                String[] keyRequestPropertiesArray,
                boolean multiSession) {
            this.uuid = uuid;
            this.licenseUrl = licenseUrl;
            this.keyRequestPropertiesArray = keyRequestPropertiesArray;
            this.multiSession = multiSession;
        }

        public void addToIntent(Intent intent) {
            Assertions.checkNotNull(intent);
            // The scheme travels as its UUID string, while licenseUrl and the properties array may
            // be null.
            intent.putExtra("drm_scheme", uuid.toString());
            intent.putExtra("drm_license_url", licenseUrl);
            intent.putExtra("drm_key_request_properties", keyRequestPropertiesArray);
            intent.putExtra("drm_multi_session", multiSession);
        }
    }

    private static final class UriItem extends SampleItem {

        public final String uri;
        public final String extension;
        /**
         * Null unless the sample JSON has an ad_tag_uri key.
         */
        public final String adTagUri;

        public UriItem(
                String title,
                boolean preferExtensionDecoders,
                DrmInfo drmInfo,
                String uri,
                String extension,
                String adTagUri) {
            super(title, preferExtensionDecoders, drmInfo);
            this.uri = uri;
            this.extension = extension;
            this.adTagUri = adTagUri;
        }

        @Override
        public Intent createIntent(Context context) {
            // The URI goes in as intent data, while the extension and ad tag go in as extras that
            // may be null.
            return super.createIntent(context)
                    .setData(Uri.parse(uri))
                    .putExtra("extension", extension)
                    .putExtra("ad_tag_uri", adTagUri)
                    .setAction("action_view");
        }
    }

    private static final class PlaylistItem extends SampleItem {

        /**
         * Holds only UriItems, since readSampleItem rejects nested playlists.
         */
        public final UriItem[] children;

        public PlaylistItem(String title, boolean preferExtensionDecoders, DrmInfo drmInfo,
                UriItem... children) {
            super(title, preferExtensionDecoders, drmInfo);
            this.children = children;
        }

        @Override
        public Intent createIntent(Context context) {
            // Parallel arrays: extensions[i] belongs to uris[i], and a child without an extension
            // leaves a null at its index.
            String[] uris = new String[children.length];
            String[] extensions = new String[children.length];
            for (int i = 0; i < children.length; i++) {
                uris[i] = children[i].uri;
                extensions[i] = children[i].extension;
            }

            // Per-child ad tags are not carried; only the playlist's own DRM info and decoder flag
            // come from the base call.
            return super.createIntent(context)
                    .putExtra("uri_list", uris)
                    .putExtra("extension_list", extensions)
                    .setAction("action_view_list");
        }
    }

    private static final class SampleListAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<SampleGroup> sampleGroups;

        public SampleListAdapter(Context context, List<SampleGroup> sampleGroups) {
            this.context = context;
            this.sampleGroups = sampleGroups;
        }

        @Override
        public SampleItem getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).samples.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions double as ids, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(
                int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // Reuses a recycled row when one is given. The cast below relies on simple_list_item_1
            // having a TextView as its root.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            SampleItem sample = getChild(groupPosition, childPosition);
            TextView sampleTitle = (TextView) view;
            sampleTitle.setText(sample.title);
            return sampleTitle;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).samples.size();
        }

        @Override
        public SampleGroup getGroup(int groupPosition) {
            return sampleGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return sampleGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // simple_expandable_list_item_1 is likewise a single TextView, which the cast
                // below relies on.
                view = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent,
                        false);
            }
            SampleGroup group = getGroup(groupPosition);
            TextView sampleTitle = (TextView) view;
            sampleTitle.setText(group.title);
            return sampleTitle;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Declared as an inner class, not static, so it can reach getApplicationContext and
     * populateSampleList on the activity.
     */
    private final class LoadSamplesTask extends AsyncTask<String, Void, List<SampleGroup>> {

        /**
         * Set in doInBackground when any file fails, and read in onPostExecute to decide whether
         * to show the toast.
         */
        private boolean sawError;

        @Override
        protected List<SampleGroup> doInBackground(String... uris) {
            List<SampleGroup> result = new ArrayList<>();
            Context context = getApplicationContext();
            String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
            DefaultDataSource dataSource =
                    new DefaultDataSource(context, null, userAgent, false);
            // One data source serves every URI. It is closed after each file and reopened for the
            // next through a new DataSourceInputStream.
            for (String uri : uris) {
                DataSpec dataSpec =
                        new DataSpec(Uri.parse(uri));
                DataSourceInputStream inputStream =
                        new DataSourceInputStream(dataSource, dataSpec);
                try {
                    readSampleGroups(new JsonReader(new InputStreamReader(inputStream, "UTF-8")), result);
                } catch (Exception e) {
                    Log.e("SampleChooserActivity", "Error loading sample list: " + uri, e);
                    sawError = true;
                } finally {
                    Util.closeQuietly(dataSource);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SampleGroup> result) {
            populateSampleList(result, sawError);
        }

        private void readSampleGroups(JsonReader reader,
                List<SampleGroup> groups) throws IOException {
            // The top level of each file must be an array of group objects.
            reader.beginArray();
            while (reader.hasNext()) {
                readSampleGroup(reader, groups);
            }
            reader.endArray();
        }

        private void readSampleGroup(JsonReader reader, List<SampleGroup> groups)
                throws IOException {
            // A group without a name key gets the empty title and is merged with other unnamed
            // groups.
            String groupName = "";
            ArrayList<SampleItem> items = new ArrayList<>();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                case "name":
                    groupName = reader.nextString();
                    break;
                case "samples":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        items.add(readSampleItem(reader, false));
                    }
                    reader.endArray();
                    break;
                case "_comment":
                    reader.nextString(); // Ignore.
                    break;
                // An unknown key aborts the whole file rather than being skipped.
                default: throw new ParserException("Unsupported name: " + name);
                }
            }
            reader.endObject();

            // Items are added only after the group object is fully read, so a group that fails
            // midway contributes nothing.
            SampleGroup group = findOrAddGroup(groupName, groups);
            group.samples.addAll(items);
        }

        private SampleItem readSampleItem(JsonReader reader, boolean insidePlaylist)
                throws IOException {
            String name = null;
            String uri = null;
            String extension = null;

            // Every attribute is optional, and these defaults are what the item gets when a key is
            // absent.
            UUID drmSchemeUuid = null;
            String drmLicenseUrl = null;
            String[] drmKeyRequestProperties = null;
            boolean drmMultiSession = false;
            boolean preferExtensionDecoders = false;
            ArrayList<UriItem> playlistSamples = null;
            String adTagUri = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String attributeName = reader.nextName();
                switch (attributeName) {
                case "name":
                    name = reader.nextString();
                    break;
                case "uri":
                    uri = reader.nextString();
                    break;
                case "extension":
                    extension = reader.nextString();
                    break;
                case "drm_scheme":
                    // checkState throws IllegalStateException here. Inside a playlist, DRM
                    // settings, the decoder preference and further playlists belong only to the
                    // outer item.
                    Assertions.checkState(!insidePlaylist,
                            "Invalid attribute on nested item: drm_scheme");
                    String drmSchemeStr = reader.nextString();
                    try {
                        // The error is wrapped in ParserException, which is an IOException, so the
                        // method's throws clause covers it.
                        drmSchemeUuid = DrmUtil.getDrmUuid(drmSchemeStr);
                    } catch (UnsupportedDrmException e) {
                        throw new ParserException(e);
                    }
                    break;
                case "drm_license_url":
                    Assertions.checkState(!insidePlaylist,
                            "Invalid attribute on nested item: drm_license_url");
                    drmLicenseUrl = reader.nextString();
                    break;
                case "drm_key_request_properties":
                    Assertions.checkState(!insidePlaylist,
                            "Invalid attribute on nested item: drm_key_request_properties");
                    ArrayList<String> drmKeyRequestPropertiesList = new ArrayList<>();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        drmKeyRequestPropertiesList.add(reader.nextName());
                        drmKeyRequestPropertiesList.add(reader.nextString());
                    }
                    reader.endObject();
                    // Flattened to alternating names and values, so {"x":"1"} gives [x, 1].
                    drmKeyRequestProperties = drmKeyRequestPropertiesList.toArray(new String[0]);
                    break;
                case "drm_multi_session":
                    drmMultiSession = reader.nextBoolean();
                    break;
                case "prefer_extension_decoders":
                    Assertions.checkState(!insidePlaylist,
                            "Invalid attribute on nested item: prefer_extension_decoders");
                    preferExtensionDecoders = reader.nextBoolean();
                    break;
                case "playlist":
                    Assertions.checkState(!insidePlaylist, "Invalid nesting of playlists");
                    playlistSamples = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // The cast holds because a nested call cannot return a PlaylistItem: its
                        // playlist key fails the check above.
                        playlistSamples.add((UriItem) readSampleItem(reader, true));
                    }
                    reader.endArray();
                    break;
                case "ad_tag_uri":
                    adTagUri = reader.nextString();
                    break;
                default: throw new ParserException("Unsupported attribute name: " + attributeName);
                }
            }
            reader.endObject();

            // The license URL, key properties and multi-session flag are dropped unless a
            // drm_scheme was given.
            DrmInfo drmInfo = drmSchemeUuid == null ? null
                    : new DrmInfo(
                            drmSchemeUuid, drmLicenseUrl, drmKeyRequestProperties, drmMultiSession);
            // The presence of a playlist key decides the type, and uri, extension and ad_tag_uri
            // on the same object are then not used.
            if (playlistSamples != null) {
                UriItem[] playlist = new UriItem[playlistSamples.size()];
                playlistSamples.toArray(playlist);
                return new PlaylistItem(name, preferExtensionDecoders, drmInfo, playlist);
            } else {
                return new UriItem(name, preferExtensionDecoders, drmInfo, uri, extension,
                        adTagUri);
            }
        }

        /**
         * Scans linearly with null-tolerant equality. A new group is appended, so groups keep the
         * order in which their names first appear.
         */
        private SampleGroup findOrAddGroup(String groupName, List<SampleGroup> groups) {
            for (int i = 0; i < groups.size(); i++) {
                if (Util.areEqual(groupName, groups.get(i).title)) {
                    return groups.get(i);
                }
            }
            SampleGroup group = new SampleGroup(groupName);
            groups.add(group);
            return group;
        }
    }
}
