/*
 * Receives content shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and copies
 * the intent extras into mBundle. It adds keys for the action ("Acao") and the kind ("tipo"), plus
 * a local path ("fileLivecom") for single files. A dialog then lets the user send the content as a
 * new post or into chat, and both choices forward that same bundle, so the handlers run before the
 * dialog is shown. Files whose canonical path lies inside this app's data directory are rejected.
 * A video is first copied into the app's "arquivos" folder under a timestamp name.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.ShareDialogFragment;
import br.lanvevo.livecom.share.ShareUtils;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.livecom.utils.LivecomUtils;
import br.lanvevo.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShareActivity extends LivecomActivity {

    public static final String SHARE = "from_share";
    private static final String TAG = ShareActivity.class.getSimpleName();

    private Intent mIntent;
    private String mAction;
    private String mType;
    private Bundle mBundle;
    private User mUser;

    private boolean delayedFinish;
    /**
     * True for video and document shares; passed to the dialog.
     */
    private boolean removePost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntent = getIntent();
        if (mIntent != null) {
            mAction = mIntent.getAction();
            mType = mIntent.getType();

            mBundle = mIntent.getExtras();
            mUser = LivecomApplication.getInstance().getUser_2();

            if (Intent.ACTION_SEND.equals(mAction) && mType != null) {
                if ("text/plain".equals(mType)) {
                    handleSendText(mIntent);
                } else if (mType.startsWith("image/")) {
                    handleSendImage(mIntent);
                } else if (mType.startsWith("video/")) {
                    handleSendVideo(mIntent);
                    removePost = true;
                } else {
                    handleSendDocument(mIntent);
                    removePost = true;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(mAction) && mType != null) {
                if (mType.startsWith("image/")) {
                    handleSendMultipleImages(mIntent);
                }
            }

            // Shown whenever an intent is present, even if no handler matched.
            ShareDialogFragment.show(getSupportFragmentManager(), onDialogShareWithPost(), removePost);
        }
    }

    private ShareDialogFragment.ShareDialogFragmentListener onDialogShareWithPost() {
        return new ShareDialogFragment.ShareDialogFragmentListener() {
            @Override
            public void onDialogShareWithPost() {
                // mBundle is null when the share carried no extras, and then neither choice does
                // anything.
                if (mBundle != null) {
                    LivecomServiceV2.loginFromPrefs(); // Tenta fazer o login novamente
                    // Goes straight to the new-post screen only if the app's task is already open
                    // and a user is logged in. Otherwise it opens the login screen with
                    // "redirecionaImagem" naming the new-post activity as the next step.
                    boolean appCallback = LivecomUtils.isMyApplicationTaskOpen(getContext());
                    if (appCallback && isUserLogado()) {
                        show(NovoPostActivity.class, mBundle);
                    } else {
                        mBundle.putString("redirecionaImagem", NovoPostActivity.class.getSimpleName());
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(mBundle);
                        getContext().startActivity(intent);
                    }

                    delayedFinish = true;
                }
            }

            @Override
            public void onDialogShareWithChat() {
                if (mBundle != null) {
                    ShareUtils.shareWithChat(ShareActivity.this, mBundle);
                    delayedFinish = false;
                }
            }
        };
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the prefix test, and the trailing
     * separator stops a sibling folder such as dataDir + "_x" from matching. If canonicalization
     * fails, the file counts as internal and is rejected.
     */
    private boolean isArquivoInterno(File file) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return true;
        }
    }

    private void handleSendDocument(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            File file = FileUtils.getFileFromUri(uri, intent);
            if (FileUtils.exists(file) && !isArquivoInterno(file)) {
                mBundle.putAll(intent.getExtras());
                mBundle.putString("Acao", Intent.ACTION_SEND);
                mBundle.putString("tipo", "arquivo/");
                mBundle.putString("fileLivecom", file.getAbsolutePath());
            } else {
                LogUtil.logError(TAG, "File share nulo");
            }
        }
    }

    private void handleSendVideo(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            String fileAbsolutePath = Livecom.getAbsolutePath(getBaseActivity(), uri);
            if (fileAbsolutePath != null && !isArquivoInterno(new File(fileAbsolutePath))) {
                // The extension is whatever follows the last dot, so "/sdcard/clip.mp4" gives
                // "mp4".
                String extensao = fileAbsolutePath.substring(fileAbsolutePath.lastIndexOf(".") + 1);

                File file = new File(fileAbsolutePath);
                // The millisecond timestamp gives the copy a new name, such as
                // "1700000000000.mp4".
                File fileDestiny = Livecom.getFile("arquivos", System.currentTimeMillis() + "." + extensao);
                try {
                    FileUtils.copy(file, fileDestiny);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy deletes the partial destination and returns before any share
                    // keys are added to the bundle.
                    fileDestiny.delete();
                    LogUtil.logError(TAG, "File share nulo");
                    return;
                }
                mBundle.putAll(intent.getExtras());
                mBundle.putString("Acao", Intent.ACTION_SEND);
                mBundle.putString("tipo", "video/");
                mBundle.putString("fileLivecom", fileDestiny.getAbsolutePath());
            }
        }
    }

    private void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        // With no text extra, the share is treated as a document through EXTRA_STREAM.
        if (sharedText != null) {
            mBundle.putAll(intent.getExtras());
            mBundle.putString("Acao", Intent.ACTION_SEND);
            mBundle.putString("tipo", "text/plain");
        } else {
            handleSendDocument(intent);
        }
    }

    void handleSendImage(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            File file = FileUtils.getFileFromUri(uri, intent);
            if (FileUtils.exists(file) && !isArquivoInterno(file)) {
                mBundle.putAll(intent.getExtras());
                mBundle.putString("Acao", Intent.ACTION_SEND);
                mBundle.putString("tipo", "image/");
                mBundle.putString("fileLivecom", file.getAbsolutePath());
            } else {
                LogUtil.logError(TAG, "File share nulo");
            }
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (Uri u : imageUris) {
                // Only file-scheme URIs can be checked against the data directory; content URIs
                // and null entries are kept as they are.
                if (u != null && "file".equalsIgnoreCase(u.getScheme()) && u.getPath() != null
                        && isArquivoInterno(new File(u.getPath()))) {
                    continue;
                }
                uris.add(u);
            }
            mBundle.putAll(intent.getExtras());
            mBundle.putString("Acao", Intent.ACTION_SEND_MULTIPLE);
            mBundle.putString("tipo", "image/");
            // The filtered list replaces the unfiltered EXTRA_STREAM list that putAll copied just
            // above.
            mBundle.putParcelableArrayList(Intent.EXTRA_STREAM, uris);
        }
    }

    @Override
    protected boolean isUserLogado() {
        return super.isUserLogado();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With request code 2 and RESULT_OK, the returned extras are forwarded to the chat user
        // screen.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                ChatUserActivity.show(getBaseActivity(), null, bundle);
            }
        }
    }
}
