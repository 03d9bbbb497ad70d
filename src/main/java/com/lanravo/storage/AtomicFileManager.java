package com.lanravo.storage;

import android.content.Context;

import androidx.annotation.VisibleForTesting;
import androidx.core.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is responsible for interfacing with the fs API and providing atomic write
 * capabilities to handle cases of app termination during file operations. N.B. The underlying API
 * here handles most of the concerns of the app, like maintaining a consistent backup copy of the
 * file contents.
 * <p>
 * The class is meant to be used as follows:
 *
 * <pre>
 *  try (AtomicFileManager manager = new AtomicFileManager(...)) {
 *    manager.updateFile(bytes);
 *   } catch (IOException e) {
 *     //
 *   }
 * </pre>
 */
@VisibleForTesting
class AtomicFileManager implements AutoCloseable {
    /**
     * Used only to resolve the parent directory in the constructor.
     */
    private Context mContext;

    @VisibleForTesting
    AtomicFile mAtomicFile;

    private FileOutputStream mOutputStream;

    /**
     * Creates an AtomicFileManager which manages writes to the atomic file with the given file name
     * and storage location.
     * <p>
     * An AtomicFileManager should be closed after use to close the file output stream.
     *
     * @param fileName       The name of the file to write to.
     * @param isAppSupport   A flag indicating whether the file will be written to the app files
     *                       directory (otherwise the no-backup files directory).
     * @param context        The application context to use to create the file
     */
    AtomicFileManager(String fileName, boolean isAppSupport, Context context) {
        mContext = context;
        File file = new File(getParentFile(isAppSupport), fileName);
        mAtomicFile = new AtomicFile(file);
    }

    /**
     * false selects getNoBackupFilesDir(), true selects getFilesDir(). FileUpdateResponseHandler
     * always passes false.
     */
    private File getParentFile(boolean isAppSupport) {
        return (!isAppSupport) ? mContext.getNoBackupFilesDir() : mContext.getFilesDir();
    }

    /**
     * Updates the contents of the file managed by the instance of this class.
     * <p>
     * This may result in the file being created in the case it did not previously exist.
     *
     * @param bytes The data to write to the file.
     * @throws IOException if the file output stream could not be created or the data not
     *                     written.
     */
    @VisibleForTesting
    void updateFile(byte[] bytes) throws IOException {
        // The data goes to a separate file first, so an interrupted write leaves the previous
        // contents of the target file in place.
        mOutputStream = mAtomicFile.startWrite();
        mOutputStream.write(bytes);
        // The new contents replace the old file only here, after every byte has been written.
        mAtomicFile.finishWrite(mOutputStream);
    }

    /**
     * Closes the file output stream resource used while writing
     *
     * @throws IOException if the file output stream is unable to be closed.
     */
    @Override
    public void close() throws IOException {
        if (mOutputStream != null) {
            mOutputStream.close();
        }
    }
}
