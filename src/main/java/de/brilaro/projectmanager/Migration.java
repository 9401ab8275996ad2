/*
 * Wraps a project processor as a versioned migration step whose version is a number built from a
 * date. apply reads the stored project version and runs the delegate only when that version is
 * lower, then writes the migration's version in the same transaction. Ordering, equality and
 * hashing all use the version alone, so callers can sort migrations and apply them in ascending
 * order.
 */
package de.brilaro.projectmanager;

import de.brilaro.core.json.JSONObject;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Migrates data, applies the processor only if the project version is below the migration version.
 */
public final class Migration implements ProjectProcessor<None>, Comparable<Migration> {
    private final String mComment;
    private final long mVersion;
    private final ProjectProcessor<?> mDelegate;

    private Migration(ProjectProcessor<?> delegate, long version, String comment) {
        this.mComment = comment;
        this.mVersion = version;
        this.mDelegate = delegate;
    }

    /**
     * Seconds are always 0 for migrations built here.
     */
    public static Migration create(ProjectProcessor<?> processor, int year, int month, int day, int hour, int min, String comment) {
        return new Migration(processor, toFixedLong(year, month, day, hour, min, 0), comment);
    }

    /**
     * Constructs a version number from a date by concatenating the year with the two digit month, day, hour,
     * minute and second.
     */
    public static long toFixedLong(int year, int month, int day, int hour, int min, int sec) {
        // For in-range fields, numeric order matches chronological order, because the year is
        // written without padding and every later field always has two digits.
        StringBuilder sb = new StringBuilder();
        // 99991231235959 is the max
        if (year < 0 || year > 9999) {
            throw new IllegalArgumentException("misformed year " + year);
        }

        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("misformed month " + month);
        }

        if (day < 1 || day > 31) {
            throw new IllegalArgumentException("misformed day " + day);
        }

        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException("misformed hours " + hour);
        }

        if (min < 0 || min > 59) {
            throw new IllegalArgumentException("misformed minutes " + min);
        }

        // Example: toFixedLong(1, 2, 3, 4, 5, 6) builds "1" "02" "03" "04" "05" "06", which parses
        // to 10203040506.
        sb.append(year);
        if (month < 10) {
            sb.append(0);
            sb.append(month);
        } else {
            sb.append(month);
        }

        if (day < 10) {
            sb.append(0);
            sb.append(day);
        } else {
            sb.append(day);
        }

        if (hour < 10) {
            sb.append(0);
            sb.append(hour);
        } else {
            sb.append(hour);
        }

        if (min < 10) {
            sb.append(0);
            sb.append(min);
        } else {
            sb.append(min);
        }

        if (sec < 10) {
            sb.append(0);
            sb.append(sec);
        } else {
            sb.append(sec);
        }

        // The largest accepted input, 99991231235959, fits easily in a long.
        return Long.parseLong(sb.toString());

    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        // An error while reading the version is returned as is; the delegate's own result is
        // wrapped only to unify the type and is otherwise discarded.
        return Scrapers.readProjectVersion(tx).ifOk(version -> {
            if (version < mVersion) {

                Result<Optional<Object>, DSErr> res = mDelegate.apply(tx).ifOk(o -> Result.ok(Optional.some(o)));
                if (res.isOk()) {
                    //mark as applied
                    Result<None, DSErr> writeRes = Scrapers.writeProjectVersion(tx, mVersion);
                    if (writeRes.hasErr()) {
                        return writeRes;
                    }

                    return Result.none();
                } else {
                    return res.castErr();
                }

            }
            return Result.none();
        });
    }

    @Override
    public JSONObject describe() {
        JSONObject obj = new JSONObject();
        obj.put("type", "migration");
        obj.put("comment", mComment);
        obj.put("version", mVersion);
        obj.put("desc", mDelegate.describe());
        // Records the delegate's runtime class name next to its own description.
        obj.put("procType", mDelegate.getClass().getName());
        return obj;
    }

    @Override
    public int compareTo(Migration o) {
        // Compares explicitly rather than subtracting, which could overflow when the result is
        // cast to int.
        return mVersion < o.mVersion ? -1 : mVersion == o.mVersion ? 0 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Migration migration = (Migration) o;

        // Two migrations with the same version are equal even if their delegates or comments
        // differ, which matches compareTo.
        return mVersion == migration.mVersion;

    }

    @Override
    public int hashCode() {
        // The same folding of the long's high and low halves that Long.hashCode uses.
        return (int) (mVersion ^ (mVersion >>> 32));
    }

    public long getVersion() {
        return mVersion;
    }
}
