/*
 * Holds one mark: a time value and an optional note tied to a group by groupId, plus a database id
 * set after construction. Equality and hashing use groupId, time and note but not id, so a Mark
 * read back with its id set still equals one built from the same three values. getTimestamp and
 * getNoteText return the same fields as getTime and getNote.
 */
package com.lanrinex.videoglancer.persistence;

import kotlin.jvm.internal.Intrinsics;

public final class Mark {

    private long groupId;

    private long time;

    private String note;

    public Mark(long groupId, long time, String note) {
        this.groupId = groupId;
        this.time = time;
        this.note = note;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final long getTime() {
        return time;
    }

    public final String getNote() {
        return note;
    }

    private long id;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getTimestamp() {
        return this.time;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Mark)) return false;
        Mark myOther = (Mark) other;

        return (this.groupId == myOther.groupId) &&
                (this.time == myOther.time) &&
                Intrinsics.areEqual(this.note, myOther.note);
    }

    public final String getNoteText() {
        return note;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its high and low halves, then combines with 31;
        // e.g. groupId 1, time 2, null note gives (1*31+2)*31+0 = 1023.
        long groupIdValue = this.groupId;
        int groupIdHash = (int) (groupIdValue ^ groupIdValue >>> 32);
        long timeValue = this.time;
        int timeHash = (int) (timeValue ^ timeValue >>> 32);
        String noteValue = this.note;
        int noteHash = noteValue != null ? noteValue.hashCode() : 0;
        return (groupIdHash * 31 + timeHash) * 31 + noteHash;
    }

    @Override
    public String toString() {
        return "Mark(groupId=" + this.groupId + ", time=" + this.time + ", note=" + this.note + ")";
    }
}
