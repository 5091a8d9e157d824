/*
 * Implements MarkGroupDao over a RoomDatabase. Writes go through a prebuilt insert-or-replace
 * adapter, a delete-by-id adapter and a shared UPDATE statement, each run inside its own
 * transaction that commits only if the step finishes. getAll returns LiveData that reruns a SELECT
 * of every group whenever the MarkGroup table is invalidated, while findByLocation and
 * findBySiteAndWebId run a one-off query on the calling thread and return the first matching row
 * or null. Every read rebuilds groups the same way: look up columns by name, construct from the
 * seven strings, then set id and count.
 */
package com.lanrinex.videoglancer.persistence;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

@SuppressWarnings("unchecked")
public class MarkGroupDaoImpl implements MarkGroupDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<MarkGroup> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<MarkGroup> deletionAdapter;

    private final SharedSQLiteStatement updateCountStatement;

    private final SharedSQLiteStatement deleteByIdStatement;

    private final SharedSQLiteStatement deleteByLocationStatement;

    public MarkGroupDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MarkGroup>(database) {
            @Override
            public String createQuery() {
                // nullif maps an id of 0 to NULL so a new group leaves its id to the table's key
                // rule, while a nonzero id replaces the conflicting row; placeholders run id,
                // count, then the seven strings in constructor order.
                return "INSERT OR REPLACE INTO `MarkGroup`(`id`,`count`,`name`,`location`,`url`,`site`,`webId`,`playUrl`,`ext`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MarkGroup group) {
                // Bind indexes must follow the column list above, 1 id, 2 count, 3 name through 9
                // ext; any mismatch would store values in the wrong columns.
                statement.bindLong(1, group.getId());
                statement.bindLong(2, group.getCount());
                // Each string is bound as SQL NULL when absent instead of passing null to
                // bindString.
                if (group.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, group.getName());
                }

                if (group.getLocation() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, group.getLocation());
                }

                if (group.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, group.getUrl());
                }

                if (group.getSite() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, group.getSite());
                }

                if (group.getWebId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, group.getWebId());
                }

                if (group.getPlayUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, group.getPlayUrl());
                }

                if (group.getExt() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, group.getExt());
                }

            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MarkGroup>(database) {
            @Override
            public String createQuery() {
                // Deletes by id alone; the strings and count of the passed group are ignored.
                return "DELETE FROM `MarkGroup` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MarkGroup group) {
                statement.bindLong(1, group.getId());
            }
        };
        this.updateCountStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The first placeholder is the new count and the second the group id; updateCount
                // binds them in that order.
                return "UPDATE MarkGroup SET count= ? WHERE id = ?";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from MarkGroup where id = ?";
            }
        };
        this.deleteByLocationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from MarkGroup where location = ?";
            }
        };
    }

    @Override
    public long insert(MarkGroup markGroup) throws JSONException {
        this.database.beginTransaction();

        long insertedId;
        try {
            // insertAndReturnId reports the row id given to the inserted row, which the caller
            // needs when the group was new and its own id was still 0.
            insertedId = this.insertionAdapter.insertAndReturnId(markGroup);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        // insertedId is read only after the try completes, so an exception propagates instead of
        // returning a value.
        return insertedId;
    }

    @Override
    public void delete(MarkGroup markGroup) throws JSONException {
        this.database.beginTransaction();

        try {
            // A group whose id matches no row deletes nothing.
            this.deletionAdapter.handle(markGroup);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public int updateCount(long groupId, int count) {
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement goes back for reuse even if executing throws.
        SupportSQLiteStatement statement = this.updateCountStatement.acquire();
        this.database.beginTransaction();

        int updatedRows;
        try {
            // count is widened to long because integers are bound through bindLong.
            statement.bindLong(1, (long)count);
            statement.bindLong(2, groupId);
            // The number of changed rows is returned: 0 when no group has this id.
            updatedRows = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateCountStatement.release(statement);
        }

        return updatedRows;
    }

    @Override
    public LiveData<List<MarkGroup>> getAll() {
        // Acquired with no arguments and reused by every recompute, so it is released only in
        // finalize.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from MarkGroup", 0);
        return new ComputableLiveData<List<MarkGroup>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<MarkGroup> compute() {
                // Re-run the query whenever the MarkGroup table changes
                if (this.observer == null) {
                    // Created and registered on the first compute only; the weak registration does
                    // not keep this LiveData alive, and the field holds the observer for the life
                    // of this object. Only MarkGroup is watched, so changes to the Mark table do
                    // not rerun this query.
                    this.observer = new InvalidationTracker.Observer("MarkGroup") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Flags the result stale so compute runs again and the new list is
                            // posted.
                            invalidate();
                        }
                    };
                    MarkGroupDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                // There is no ORDER BY, so the list order is whatever SQLite returns.
                Cursor cursor = MarkGroupDaoImpl.this.database.query(query);

                try {
                    // Column indexes come from names, so the SELECT * column order is irrelevant;
                    // a missing column throws.
                    int idColumn = cursor.getColumnIndexOrThrow("id");
                    int countColumn = cursor.getColumnIndexOrThrow("count");
                    int nameColumn = cursor.getColumnIndexOrThrow("name");
                    int locationColumn = cursor.getColumnIndexOrThrow("location");
                    int urlColumn = cursor.getColumnIndexOrThrow("url");
                    int siteColumn = cursor.getColumnIndexOrThrow("site");
                    int webIdColumn = cursor.getColumnIndexOrThrow("webId");
                    int playUrlColumn = cursor.getColumnIndexOrThrow("playUrl");
                    int extColumn = cursor.getColumnIndexOrThrow("ext");
                    List<MarkGroup> groups = new ArrayList<>(cursor.getCount());

                    while(cursor.moveToNext()) {
                        String nameValue = cursor.getString(nameColumn);
                        String locationValue = cursor.getString(locationColumn);
                        String urlValue = cursor.getString(urlColumn);
                        String siteValue = cursor.getString(siteColumn);
                        String webIdValue = cursor.getString(webIdColumn);
                        String playUrlValue = cursor.getString(playUrlColumn);
                        String extValue = cursor.getString(extColumn);
                        MarkGroup group = new MarkGroup(nameValue, locationValue, urlValue, siteValue, webIdValue, playUrlValue, extValue);
                        // id and count are not constructor arguments and are set after building
                        // the group, which also keeps them out of equals.
                        group.setId(cursor.getLong(idColumn));

                        group.setCount(cursor.getInt(countColumn));
                        groups.add(group);
                    }

                    // No rows give an empty list, not null.
                    return groups;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        }.getLiveData();
    }

    @Override
    public MarkGroup findByLocation(String location) {
        // Unlike getAll, this query is released in finally right after its single run.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from MarkGroup where location= ?", 1);
        // A null location binds NULL, and location = NULL is never true in SQL, so a null argument
        // always yields null.
        if (location == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, location);
        }

        Cursor cursor = this.database.query(query);

        MarkGroup result;
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int countColumn = cursor.getColumnIndexOrThrow("count");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int locationColumn = cursor.getColumnIndexOrThrow("location");
            int urlColumn = cursor.getColumnIndexOrThrow("url");
            int siteColumn = cursor.getColumnIndexOrThrow("site");
            int webIdColumn = cursor.getColumnIndexOrThrow("webId");
            int playUrlColumn = cursor.getColumnIndexOrThrow("playUrl");
            int extColumn = cursor.getColumnIndexOrThrow("ext");
            // Only the first row is used; if several groups share the location, the query does not
            // fix which one comes back.
            if (cursor.moveToFirst()) {
                String nameValue = cursor.getString(nameColumn);
                String locationValue = cursor.getString(locationColumn);
                String urlValue = cursor.getString(urlColumn);
                String siteValue = cursor.getString(siteColumn);
                String webIdValue = cursor.getString(webIdColumn);
                String playUrlValue = cursor.getString(playUrlColumn);
                String extValue = cursor.getString(extColumn);
                result = new MarkGroup(nameValue, locationValue, urlValue, siteValue, webIdValue, playUrlValue, extValue);
                result.setId(cursor.getLong(idColumn));
                result.setCount(cursor.getInt(countColumn));
            } else {
                // No match returns null rather than throwing.
                result = null;
            }
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }

    @Override
    public MarkGroup findBySiteAndWebId(String site, String webId) {
        // Both site and webId must match; the two placeholders are bound in that order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from MarkGroup where site= ? AND webId= ?", 2);
        // A null site or webId binds NULL, which never compares equal in SQL, so the lookup then
        // returns null.
        if (site == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, site);
        }

        if (webId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, webId);
        }

        Cursor cursor = this.database.query(query);

        MarkGroup result;
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int countColumn = cursor.getColumnIndexOrThrow("count");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int locationColumn = cursor.getColumnIndexOrThrow("location");
            int urlColumn = cursor.getColumnIndexOrThrow("url");
            int siteColumn = cursor.getColumnIndexOrThrow("site");
            int webIdColumn = cursor.getColumnIndexOrThrow("webId");
            int playUrlColumn = cursor.getColumnIndexOrThrow("playUrl");
            int extColumn = cursor.getColumnIndexOrThrow("ext");
            // Takes the first row only; with no row the result is null.
            if (cursor.moveToFirst()) {
                String nameValue = cursor.getString(nameColumn);
                String locationValue = cursor.getString(locationColumn);
                String urlValue = cursor.getString(urlColumn);
                String siteValue = cursor.getString(siteColumn);
                String webIdValue = cursor.getString(webIdColumn);
                String playUrlValue = cursor.getString(playUrlColumn);
                String extValue = cursor.getString(extColumn);
                result = new MarkGroup(nameValue, locationValue, urlValue, siteValue, webIdValue, playUrlValue, extValue);
                result.setId(cursor.getLong(idColumn));
                result.setCount(cursor.getInt(countColumn));
            } else {
                result = null;
            }
        } finally {
            cursor.close();
            // The cursor is closed before the query is released, and both happen even if reading a
            // column throws.
            query.release();
        }

        return result;
    }
}
