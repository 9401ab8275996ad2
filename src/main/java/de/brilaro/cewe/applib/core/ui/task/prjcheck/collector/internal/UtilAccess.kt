package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.log.Log
import std.Lang
import std.None
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id
import std.datasource.implementations.DataSourceCache
import java.io.InputStream

/// consumes the actual bytes for the given id so that the datasource can release all resources
object UtilAccess {
    /**
     * Reading a single byte is enough to show the resource is reachable. End of stream before that
     * byte counts as ResourceNotFound.
     */
    private fun read(inputStream: InputStream): Result<None, DSErr> {
        val b = ByteArray(1)
        while (true) {
            val n = inputStream.read(b)
            if (n < 0) {
                return Result.err(DSErr(DSErr.DSErrType.ResourceNotFound))
            }

            // A zero-length read gives no answer, so it is retried.
            if (n == 0) {
                continue
            }

            inputStream.close()
            return Result.none()
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun checkAccess(pool: DataSourcePool, id: Id): Result<None, DSErr> {
        // Uses the pool's own cache and falls back to the global VFS cache only when the pool has
        // none.
        val cache = if (pool.getCache().isPresent) {
            pool.getCache().get()
        } else {
            VFS.getCache()
        }
        val idDTO = pool.getDataSource(id.dataSourceId).get()

        // The read runs only if updateId succeeded; otherwise its error is returned unchanged.
        val res = DataSourceCache
            .updateId(cache, pool, id)
            .flatMap { _ ->
                DS.read(idDTO, id) { inputStream -> read(inputStream) }
            }

        // Runs after the access attempt, so cancellation is noticed even when the check succeeded.
        Interrupt.check()

        if (res.hasErr()) {
            // Runs before the log line, so if it throws, the failure is never logged.
            Interrupt.rethrow(res.err.asException())
            Log.e(UtilAccess.javaClass, "Check failed for " + id.toString(), res.err.asException())
        } else {
            Log.d(UtilAccess.javaClass, "Check succeeded for " + id.toString())
        }
        return res;
    }

    @JvmStatic
    fun isFileNotFoundError(throwable: Throwable): Boolean {
        return Lang.matchTrace(
            throwable,
            Lang.unmatched { false },
            Lang.`is`(DSErr::class.java, DSErr.DSErrType.ResourceNotFound) { true }
        )
    }

    @JvmStatic
    fun isAccessDeniedError(throwable: Throwable): Boolean {
        return Lang.matchTrace(
            throwable,
            Lang.unmatched { false },
            Lang.`is`(DSErr::class.java, DSErr.DSErrType.PermissionDenied) { true },
            Lang.`is`(DSErr::class.java, DSErr.DSErrType.AuthenticationDenied) { true }
        )
    }
}
