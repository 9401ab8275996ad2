package de.brilaro.cewe.applib.core.sources;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.vfs.smb.ds.DataSourceSmb;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import java.net.MalformedURLException;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;

/**
 * The Windows shares (SMB/CIFS) of a computer of the local network. The login asks for the host
 * and the user's credentials, checks them by listing the host's shares and keeps them in the
 * auth cache under the source's id, so that the next login needs no questions.
 */
public class SourceSmb extends BaseSource<SourceSmb.Share> {

    /**
     * The data source of the shares: a {@link DataSourceSmb} under the given id whose host and
     * credentials the login sets.
     */
    public static class Share extends DataSourceSmb {
        private final String mId;

        public Share(String id) {
            mId = id;
        }

        @Override
        public String getId() {
            return mId;
        }

        boolean isConnected() {
            return myHost != null;
        }

        void connect(String host, NtlmPasswordAuthentication credentials) {
            myCredentials = credentials;
            myHost = host;
        }
    }

    public SourceSmb() {
        this(null, new Share("cifs"));
    }

    protected SourceSmb(String id, Share share) {
        super(id, share);
    }

    @Override
    public boolean isOnlineSource() {
        return true;
    }

    @Override
    public int getTitleStringId() {
        return R.string.filepicker_sources_smb;
    }

    @Override
    public int getDescriptionStringId() {
        return R.string.filepicker_tt_tapalbum;
    }

    @Override
    public int getPreviewIconId() {
        return android.R.drawable.ic_menu_upload;
    }

    @Override
    public Task<Void> login(ContextProvider contextProvider) {
        if (getDataSource().isConnected()) {
            return Task.create(loggedIn());
        }
        final String kept = contextProvider.getAuthCache().get(getId());
        if (kept != null) {
            final int newline = kept.indexOf('\n');
            if (newline > 0) {
                return Task.create(Exec.inBackground(),
                        () -> connect(contextProvider, kept.substring(0, newline), kept.substring(newline + 1)));
            }
        }
        final Task.SettableTask<Void> task = Task.SettableTask.create();
        Exec.inMain().submit(() -> askLogin(contextProvider, task));
        return task;
    }

    /**
     * Asks the user for host, user and password; a cancel ends the login with an error.
     */
    private void askLogin(ContextProvider contextProvider, Task.SettableTask<Void> task) {
        final Context context = contextProvider.getContext();
        final LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        final int padding = UIProperties.GetPadding();
        form.setPadding(padding, padding, padding, padding);
        final EditText host = field(form, R.string.filepicker_smb_host, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        final EditText user = field(form, R.string.filepicker_smb_user, InputType.TYPE_CLASS_TEXT);
        final EditText password = field(form, R.string.filepicker_smb_password,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(getTitleStringId())
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final String userInfo = user.getText().toString().trim() + ":" + password.getText().toString();
                    final String hostName = host.getText().toString().trim();
                    Task.create(Exec.inBackground(), () -> connect(contextProvider, hostName, userInfo))
                            .whenDone(Exec.inMain(), result -> {
                                task.set(result);
                                return result;
                            });
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "login to " + getId() + " cancelled"))))
                .show();
    }

    private static EditText field(LinearLayout form, int hintId, int inputType) {
        final EditText field = new EditText(form.getContext());
        field.setHint(hintId);
        field.setSingleLine(true);
        field.setInputType(inputType);
        form.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * Checks host and credentials ("[domain;]user:password", empty for the guest) by listing the
     * host's shares; on success the data source uses them and the auth cache keeps them.
     */
    private Result<Void, AsyncErr> connect(ContextProvider contextProvider, String host, String userInfo) {
        final NtlmPasswordAuthentication credentials = userInfo.isEmpty() || userInfo.equals(":")
                ? NtlmPasswordAuthentication.ANONYMOUS
                : new NtlmPasswordAuthentication(userInfo);
        try {
            new SmbFile("smb://" + host + "/", credentials).list();
        } catch (SmbException | MalformedURLException e) {
            contextProvider.getAuthCache().remove(getId());
            // told as the share's listing tells it: credentials denied, else a host not reached
            final DSErr err = new DSErr(e instanceof SmbAuthException ? DSErr.DSErrType.AuthenticationDenied : DSErr.DSErrType.ChannelError,
                    "can't log in to " + host, e);
            err.setDataSourceId(getDataSource().getId());
            return AsyncErr.failed(err);
        }
        getDataSource().connect(host, credentials);
        contextProvider.getAuthCache().put(getId(), host + "\n" + userInfo);
        return loggedIn();
    }
}
