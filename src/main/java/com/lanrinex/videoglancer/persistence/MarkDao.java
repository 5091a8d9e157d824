/*
 * Declares mark operations: insert, delete one mark, delete every mark of a group, and observe a
 * group's marks as LiveData.
 */
package com.lanrinex.videoglancer.persistence;

import android.arch.lifecycle.LiveData;

import java.util.List;

import org.json.JSONException;

public interface MarkDao {

    void insert(Mark mark) throws JSONException;

    void delete(Mark mark) throws JSONException;

    void deleteByGroupId(long groupId);

    LiveData<List<Mark>> getMarksByGroupId(long groupId);
}
