/*
 * Exposes the mark-group table to the UI. A single LiveData list of all groups is fetched once
 * when the view model is built. Thin pass-through calls reach the group DAO for insert, count
 * update, delete and lookups by location or by site and web id. Deleting a group's marks goes
 * through the mark DAO, separately from deleting the group itself.
 */
package com.lanrinex.videoglancer;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.lanrinex.videoglancer.persistence.AppDatabase;
import com.lanrinex.videoglancer.persistence.MarkGroup;

import java.util.List;

import org.json.JSONException;

public final class MarkGroupViewModel extends AndroidViewModel {

    /**
     * The same LiveData instance is returned by every getMarkGroups call, so all observers share
     * one query.
     */
    private final LiveData<List<MarkGroup>> markGroups;
    private final AppDatabase database;

    public MarkGroupViewModel(Application application) {
        super(application);
        this.database = AppDatabase.Companion.getDatabase(application);
        this.markGroups = this.database.getMarkGroupDao().getAll();
    }

    public final LiveData<List<MarkGroup>> getMarkGroups() {
        return this.markGroups;
    }

    public final long insertMarkGroup(MarkGroup markGroup)
            throws JSONException {
        return this.database.getMarkGroupDao().insert(markGroup);
    }

    public final int updateMarkGroupCount(long markGroupId, int count) {
        return this.database.getMarkGroupDao().updateCount(markGroupId, count);
    }

    public final void deleteMarkGroup(MarkGroup markGroup)
            throws JSONException {
        this.database.getMarkGroupDao().delete(markGroup);
    }

    public final MarkGroup findMarkGroupByLocation(String location) {
        return this.database.getMarkGroupDao().findByLocation(location);
    }

    public final MarkGroup findMarkGroupBySiteAndWebId(
            String site, String webId) {
        return this.database.getMarkGroupDao().findBySiteAndWebId(site, webId);
    }

    public final void deleteMarksByGroupId(long markGroupId) {
        this.database.getMarkDao().deleteByGroupId(markGroupId);
    }
}
