package std.datasource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;

import std.Err;
import std.Optional;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * The error of a data source operation. Besides its kind it may tell where it happened: the id or
 * path of the failing entry and the id of the data source; these are set by the layers the error
 * passes on its way up.
 */
public class DSErr extends Err<DSErr.DSErrType> {

    public enum DSErrType {
        /**
         * The entry does not exist.
         */
        ResourceNotFound,
        /**
         * The data could not be understood, or the request was not valid for the source.
         */
        ProtocolError,
        /**
         * The source needs a (new) login.
         */
        AuthenticationDenied,
        /**
         * The user may not do this.
         */
        PermissionDenied,
        /**
         * The source (a server) cannot be reached or is down.
         */
        ServiceUnavailable,
        /**
         * Transferring the data failed (I/O).
         */
        ChannelError,
        /**
         * The source has no data for the request.
         */
        NoData,
        /**
         * The entry is in use and cannot be changed now.
         */
        ResourceLocked,
        /**
         * The source speaks another version of its protocol.
         */
        UnsupportedProtocolVersion,
        /**
         * The account of the user has expired or is restricted.
         */
        AccountExpired
    }

    /**
     * Errors of the channel, i.e. the transfer of data.
     */
    public static final class DSChannelErr {
        private DSChannelErr() {
        }

        /**
         * @return a ChannelError caused by the given throwable
         */
        public static DSErr createFromOther(Throwable cause) {
            return new DSErr(DSErrType.ChannelError, cause);
        }
    }

    private Id mId;
    private Path mPath;
    private String mDataSourceId;

    public DSErr(DSErrType type) {
        super(type);
    }

    public DSErr(DSErrType type, String message) {
        super(type, message);
    }

    public DSErr(DSErrType type, Throwable cause) {
        super(type, cause);
    }

    public DSErr(DSErrType type, Err<?> cause) {
        super(type, cause);
    }

    public DSErr(DSErrType type, String message, Throwable cause) {
        super(type, message, cause);
    }

    /**
     * Maps a throwable to the error it stands for: a carried DSErr is returned as it is, missing
     * files give ResourceNotFound, denied access PermissionDenied, unreachable hosts
     * ServiceUnavailable, other I/O (interruptions included) ChannelError, anything else
     * ProtocolError. The throwable is kept as the cause.
     */
    public static DSErr auto(Throwable t) {
        if (t instanceof ErrException && ((ErrException) t).getErrCause() instanceof DSErr) {
            return (DSErr) ((ErrException) t).getErrCause();
        }
        return new DSErr(typeOf(t), t);
    }

    private static DSErrType typeOf(Throwable t) {
        if (t instanceof FileNotFoundException || t instanceof NoSuchFileException) {
            return DSErrType.ResourceNotFound;
        } else if (t instanceof AccessDeniedException || t instanceof SecurityException) {
            return DSErrType.PermissionDenied;
        } else if (t instanceof UnknownHostException || t instanceof ConnectException
                || t instanceof NoRouteToHostException || t instanceof SocketTimeoutException) {
            return DSErrType.ServiceUnavailable;
        } else if (t instanceof IOException || t instanceof InterruptedException) {
            return DSErrType.ChannelError;
        }
        return DSErrType.ProtocolError;
    }

    /**
     * Like {@link #auto(Throwable)}, with a message and the place of the failure.
     */
    public static DSErr map(IOException e, String message, String dataSourceId, Path path) {
        final DSErr err = new DSErr(typeOf(e), message, e);
        err.setDataSourceId(dataSourceId);
        err.setPath(path);
        return err;
    }

    /**
     * @return a ServiceUnavailable error: the source is down
     */
    public static DSErr downErr(String message) {
        return new DSErr(DSErrType.ServiceUnavailable, message);
    }

    /**
     * @return the error of a request for an isolation level the source does not offer
     */
    public static DSErr invalidIsolationLevel(DataSource.IsolationLevel level) {
        return new DSErr(DSErrType.ProtocolError, "isolation level not supported: " + level);
    }

    /**
     * @return a ChannelError of a failed transfer of the entry at path
     */
    public static DSErr channelIoErr(String message, IOException cause, String dataSourceId, Path path) {
        final DSErr err = new DSErr(DSErrType.ChannelError, message, cause);
        err.setDataSourceId(dataSourceId);
        err.setPath(path);
        return err;
    }

    /**
     * @return a ChannelError of a failed transfer of the entry at path, without an exception
     */
    public static DSErr channelIoErrOther(String message, String dataSourceId, Path path) {
        final DSErr err = new DSErr(DSErrType.ChannelError, message);
        err.setDataSourceId(dataSourceId);
        err.setPath(path);
        return err;
    }

    /**
     * @return the id of the failing entry, if known
     */
    public synchronized Optional<Id> getId() {
        return Optional.ofNullable(mId);
    }

    /**
     * @return the path of the failing entry, if known
     */
    public synchronized Optional<Path> getPath() {
        return Optional.ofNullable(mPath);
    }

    /**
     * @return the id of the failing data source, if known
     */
    public synchronized Optional<String> getDataSourceId() {
        return Optional.ofNullable(mDataSourceId);
    }

    public synchronized void setId(Id id) {
        mId = id;
    }

    public synchronized void setPath(Path path) {
        mPath = path;
    }

    public synchronized void setDataSourceId(String dataSourceId) {
        mDataSourceId = dataSourceId;
    }

    /**
     * Sets the id of the failing entry, unless a deeper layer has set it already.
     */
    public synchronized void setFailedId(Id id) {
        if (mId == null) {
            mId = id;
        }
    }

    /**
     * Sets the path of the failing entry, unless a deeper layer has set it already.
     */
    public synchronized void setFailedPath(Path path) {
        if (mPath == null) {
            mPath = path;
        }
    }

    /**
     * Sets the id of the failing data source, unless a deeper layer has set it already.
     */
    public synchronized void setFailedDataSourceId(String dataSourceId) {
        if (mDataSourceId == null) {
            mDataSourceId = dataSourceId;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        synchronized (this) {
            if (mDataSourceId != null) {
                sb.append(" [ds ").append(mDataSourceId).append(']');
            }
            if (mId != null) {
                sb.append(" [id ").append(mId.toDebug()).append(']');
            }
            if (mPath != null) {
                sb.append(" [path ").append(mPath).append(']');
            }
        }
        return sb.toString();
    }
}
