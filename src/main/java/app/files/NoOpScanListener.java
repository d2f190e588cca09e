/*
 * One shared scan-completion listener that ignores every result, for scan requests whose outcome
 * nobody reads.
 */
package app.files;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class NoOpScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public static final NoOpScanListener INSTANCE = new NoOpScanListener();

    private NoOpScanListener() {
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {

    }
}
