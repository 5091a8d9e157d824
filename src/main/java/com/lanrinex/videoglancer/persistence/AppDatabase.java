package com.lanrinex.videoglancer.persistence;

import android.content.Context;

import b.d.b.d_2;

/**
 * One database per process, reached through Companion.getDatabase, so the "database" file is
 * opened by a single instance.
 */
public abstract class AppDatabase extends android.arch.b.b.f_2 {
    /**
     * volatile so that a thread which finds this non-null without taking the lock also sees the
     * fully built object.
     */
    private static volatile AppDatabase INSTANCE;

    public static final Companion Companion = new Companion(null);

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
            d_2.b(context, "context");

            // Double-checked locking so the database is built only once
            AppDatabase database = getInstance();
            if (database == null) {
                synchronized (this) {
                    // Read again under the lock, because another thread may have built and stored
                    // the database while this one waited.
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
            // The application context outlives any screen, so the stored instance keeps no
            // Activity alive.
            return (AppDatabase) android.arch.b.b.e_2.a(context.getApplicationContext(),
                    AppDatabase.class, "database").a();
        }

        private Companion() {
        }

        public Companion(b.d.b.b_2 $constructor_marker) {
            this();
        }
    }
}
