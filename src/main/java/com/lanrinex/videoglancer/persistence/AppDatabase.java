/*
 * Declares the Room database that hands out the Mark and MarkGroup DAOs and keeps one process-wide
 * instance of it. On its first call, Companion.getDatabase builds that instance from the
 * application context under the file name database. Later calls return the cached instance.
 */
package com.lanrinex.videoglancer.persistence;

import android.content.Context;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Volatile so that the unlocked first read in getDatabase never sees a half-built database.
     */
    private static volatile AppDatabase INSTANCE;

    public static final Companion Companion = new Companion();

    public abstract MarkDao getMarkDao();

    public abstract MarkGroupDao getMarkGroupDao();

    public static final class Companion {
        private final AppDatabase getInstance() {
            return AppDatabase.INSTANCE;
        }

        private final void setInstance(AppDatabase value) {
            AppDatabase.INSTANCE = value;
        }

        public final AppDatabase getDatabase(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");

            // Double-checked locking so the database is built only once
            AppDatabase database = getInstance();
            if (database == null) {
                synchronized (this) {
                    database = AppDatabase.Companion.getInstance();
                    if (database == null) {
                        database = AppDatabase.Companion.buildDatabase(context);
                        AppDatabase.Companion.setInstance(database);
                    }
                }
            }
            return database;
        }

        private final AppDatabase buildDatabase(Context context) {
            // The application context is used so that the shared instance holds no reference to a
            // shorter-lived context such as an Activity.
            return Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, "database").build();
        }

        private Companion() {
        }
    }
}
