/*
 * Declares group operations: insert returning an id, delete, update a group's count, observe all
 * groups, and find one by location or by site and webId.
 */
package com.lanrinex.videoglancer.persistence;

import android.arch.lifecycle.LiveData;

import java.util.List;

import org.json.JSONException;

public interface MarkGroupDao {

    long insert(MarkGroup markGroup) throws JSONException;

    void delete(MarkGroup markGroup) throws JSONException;

    int updateCount(long groupId, int count);

    LiveData<List<MarkGroup>> getAll();

    MarkGroup findByLocation(String location);

    MarkGroup findBySiteAndWebId(String site, String webId);
}
