/*
 * Implements MarkDao over a RoomDatabase with prebuilt statements: an insert-or-replace adapter, a
 * delete-by-id adapter and shared DELETE statements bound per call. Each write runs in its own
 * transaction that is marked successful only after the statement finishes, so an exception rolls
 * it back. Reads come back as LiveData that reruns the group query whenever the Mark table is
 * invalidated, rebuilding Mark objects from the cursor by column name.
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
public class MarkDaoImpl implements MarkDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<Mark> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<Mark> deletionAdapter;

    private final SharedSQLiteStatement deleteByIdStatement;

    private final SharedSQLiteStatement deleteByGroupIdStatement;

    public MarkDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Mark>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a Mark that was never saved leaves the id
                // to the table's key rule, while a nonzero id replaces the conflicting row.
                return "INSERT OR REPLACE INTO `Mark`(`id`,`groupId`,`time`,`note`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Mark mark) {
                statement.bindLong(1, mark.getId());
                statement.bindLong(2, mark.getGroupId());
                statement.bindLong(3, mark.getTime());
                // Writes SQL NULL for a missing note rather than passing null to bindString.
                if (mark.getNote() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, mark.getNote());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Mark>(database) {
            @Override
            public String createQuery() {
                // Matches on id only, so the other fields of the Mark passed to delete are
                // ignored; an id with no row deletes nothing.
                return "DELETE FROM `Mark` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Mark mark) {
                statement.bindLong(1, mark.getId());
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from Mark where id = ?";
            }
        };
        this.deleteByGroupIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from Mark where groupId = ?";
            }
        };
    }

    @Override
    public void insert(Mark mark) throws JSONException {
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(mark);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void delete(Mark mark) throws JSONException {
        this.database.beginTransaction();

        try {
            this.deletionAdapter.handle(mark);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteByGroupId(long groupId) {
        // The shared statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back for reuse even when execution throws.
        SupportSQLiteStatement statement = this.deleteByGroupIdStatement.acquire();
        this.database.beginTransaction();

        try {
            statement.bindLong(1, groupId);
            // The count of deleted rows is discarded; an unknown groupId simply deletes nothing.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByGroupIdStatement.release(statement);
        }

    }

    @Override
    public LiveData<List<Mark>> getMarksByGroupId(long groupId) {
        // The query is acquired and bound once here and reused by every recompute, which is why it
        // is released only in finalize rather than after each run.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from Mark WHERE groupId = ? ORDER BY time ASC", 1);
        query.bindLong(1, groupId);
        return new ComputableLiveData<List<Mark>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<Mark> compute() {
                // Re-run the query whenever the Mark table changes
                if (this.observer == null) {
                    // Created on the first compute only; the weak registration does not keep this
                    // LiveData alive, and the field keeps the observer reachable for as long as
                    // this object is.
                    this.observer = new InvalidationTracker.Observer("Mark") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the data stale so ComputableLiveData runs compute again and
                            // posts the fresh list.
                            invalidate();
                        }
                    };
                    MarkDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                Cursor cursor = MarkDaoImpl.this.database.query(query);

                try {
                    // Columns are found by name, so the order SELECT * returns does not matter; a
                    // missing column makes getColumnIndexOrThrow throw.
                    int idColumn = cursor.getColumnIndexOrThrow("id");
                    int groupIdColumn = cursor.getColumnIndexOrThrow("groupId");
                    int timeColumn = cursor.getColumnIndexOrThrow("time");
                    int noteColumn = cursor.getColumnIndexOrThrow("note");
                    List<Mark> marks = new ArrayList<>(cursor.getCount());

                    while(cursor.moveToNext()) {
                        long markGroupId = cursor.getLong(groupIdColumn);
                        long markTime = cursor.getLong(timeColumn);
                        String markNote = cursor.getString(noteColumn);
                        // The id is not a constructor argument, so it is set separately after
                        // building the Mark.
                        Mark mark = new Mark(markGroupId, markTime, markNote);
                        mark.setId(cursor.getLong(idColumn));

                        marks.add(mark);
                    }

                    // An unknown groupId yields an empty list, not null.
                    return marks;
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
}
