/*
 * Gives the UI access to stored marks: a LiveData query of the marks in one group, plus insert and
 * delete calls handed straight to the mark DAO.
 */
package com.lanrinex.videoglancer;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.lanrinex.videoglancer.persistence.AppDatabase;
import com.lanrinex.videoglancer.persistence.Mark;

import java.util.List;

import org.json.JSONException;

public final class MarkViewModel extends AndroidViewModel {

    private final AppDatabase database;

    public MarkViewModel(Application application) {
        super(application);
        this.database = AppDatabase.Companion.getDatabase(application);
    }

    /**
     * Calls the DAO on every invocation; nothing is cached here, unlike the group list in
     * MarkGroupViewModel.
     */
    public final LiveData<List<Mark>> getMarksForGroup(long markGroupId) {
        return this.database.getMarkDao().getMarksByGroupId(markGroupId);
    }

    public final void insertMark(Mark mark)
            throws JSONException {
        this.database.getMarkDao().insert(mark);
    }

    public final void deleteMark(Mark mark)
            throws JSONException {
        this.database.getMarkDao().delete(mark);
    }
}
