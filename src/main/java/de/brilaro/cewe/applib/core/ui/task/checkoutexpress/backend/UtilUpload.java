package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.Path;

/**
 * Estimates what an order sends to the order service, so a big order on a mobile connection can be
 * asked about before it starts.
 */
public final class UtilUpload {

    private UtilUpload() {
    }

    /**
     * The estimate: the data kept for the projects of the cart (every file of a project's data,
     * each project once, as it is sent once whatever number of it is ordered).
     */
    public static final class FileSizeUploadInfo {
        /**
         * Megabytes, rounded up.
         */
        public final long totalSize;
        /**
         * The projects of the cart that could not be read, so the estimate leaves them out.
         */
        public final List<String> unreadProjectIds;

        public FileSizeUploadInfo(long totalSize, List<String> unreadProjectIds) {
            this.totalSize = totalSize;
            this.unreadProjectIds = unreadProjectIds;
        }
    }

    /**
     * Adds up the sizes of the files of every project of the cart.
     */
    public static FileSizeUploadInfo getFileSizeUploadInfo(CWWorkspace workspace, Cart cart) {
        long bytes = 0;
        List<String> unread = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Order order : cart.getOrders()) {
            if (!seen.add(order.getContentId())) {
                continue;
            }
            Result<CWProject, DSErr> project = workspace.load(order.getContentId());
            Result<Long, DSErr> size = project.isOk() ? getProjectDataSize(project.get()) : Result.err(project.getErr());
            if (size.isOk()) {
                bytes += size.get();
            } else {
                unread.add(order.getContentId());
            }
        }
        return new FileSizeUploadInfo((bytes + 1024 * 1024 - 1) / (1024 * 1024), unread);
    }

    /**
     * The bytes of all files of the project's data.
     */
    public static Result<Long, DSErr> getProjectDataSize(CWProject project) {
        return DS.executeTransaction(project.getData(), DataSource.IsolationLevel.None, tx -> {
            List<DTO> entries = new ArrayList<>();
            Result<?, DSErr> listed = DS.listRecursive(tx, Path.getRoot(), entries);
            if (listed.hasErr()) {
                return Result.err(listed.getErr());
            }
            long sum = 0;
            for (DTO entry : entries) {
                sum += entry.get(DTBlobSize.class, 0L);
            }
            return Result.ok(sum);
        });
    }
}
