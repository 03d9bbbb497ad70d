package com.lanravo.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.XmlParseHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParserException;

public class LanravoAssetManagerImpl implements LanravoAssetManager {
    private static final String ASSETS_SCHEME = "assets://";
    /**
     * Static, so ids are shared by every instance, and entries are never removed, so a path keeps
     * its id for as long as the class is loaded.
     */
    private static final Map<String,Integer> fileUpdateIds = new HashMap<>();
    /**
     * Keyed by update id; each list gets one entry per registration and is dropped once its result
     * is delivered.
     */
    private SparseArray<List<FileUpdateObserver>> mObservers = new SparseArray<>();
    @VisibleForTesting LanravoAssetManager.Component mAssetManagerComponent;
    @Inject Context mContext;
    @Inject @NonNull XmlParseHelper mXmlParseHelper;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComponent, LanravoAssetManager assetManager) {
        // The built component receives this manager and a fresh module, and inject(this) then
        // fills the @Inject fields.
        mAssetManagerComponent = appComponent.assetManagerBuilder().lanravoAssetManager(assetManager)
                .managerModule(new LanravoAssetManager.ManagerModule())
                .build();
        mAssetManagerComponent.inject(this);
    }

    @NonNull
    @Override
    public String[] getDirectoryFileNames(String path){
        File file;
        // Here a relative path is resolved only against the no-backup directory, unlike the
        // lookups below that try the files directory first.
        if(path.startsWith("/")){
            file = new File(path);
        }else{
            file = new File(mContext.getNoBackupFilesDir(), path);
        }
        File[] files = file.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, and that is
        // reported as an empty array.
        if(files == null){
            return new String[0];
        }
        String[] fileNames = new String[files.length];
        for(int i = 0; i<fileNames.length; i++){
            fileNames[i] = files[i].getName();
        }
        return fileNames;
    }

    @Override
    public boolean deleteLocalFile(String path){
        if(!existsLocalFile(path)){
            return false;
        }
        // The files directory is tried first, and the no-backup directory only when nothing is
        // there.
        File file = path.startsWith("/") ? new File(path) : new File(mContext.getFilesDir(), path);
        if(file.exists()){
            return file.exists() && file.delete();
        }
        file = new File(mContext.getNoBackupFilesDir(), path);
        return file.delete();
    }

    @Override
    public int getFileUpdateId(String localPath){
        // Ids count up from 1 in first-seen order: "a" gets 1, then "b" gets 2, and asking for "a"
        // again still gives 1.
        if(!fileUpdateIds.containsKey(localPath)){
            fileUpdateIds.put(localPath,fileUpdateIds.size()+1);
        }
        return fileUpdateIds.get(localPath);
    }

    @Override
    public void updateLocalFile(int updateId, @Nullable String url, @Nullable String localFilePath, @Nullable FileUpdateObserver observer, OtaPackageType fileType){
        // Passes true for reportProgress.
        updateLocalFile(updateId, url, localFilePath, observer, true, fileType);
    }

    @Override
    public void updateLocalFile(int updateId, @Nullable String url, @Nullable String localFilePath,
                                @Nullable FileUpdateObserver observer, boolean reportProgress, OtaPackageType fileType) {
        // A null url or path is only logged; the observer is not stored, so it is never called for
        // this id.
        if (url == null || localFilePath == null) {
            ContraUtils.log("LANRAVO_ASSET_MANAGER", "e", String.format(Locale.getDefault(), "(%s) " +
                    "updateLocalFile failed with invalid file path (url: %s, path: %s)", "FILE_UPDATE", url, localFilePath));
            return;
        }
        // The observer is stored before the background work starts, so it is already in place when
        // onFileUpdateResult runs for this id.
        storeUpdateObserver(updateId, observer);
        FileUpdateIntentService.startUpdateOnBackground(mContext, updateId, url, localFilePath, fileType);
    }

    @Override
    public void forceUpdateLocalFile(int updateId, @Nullable String pathUrl, @Nullable String localFilePath,
                                     OtaPackageType fileType, FileUpdateProgressReceiver progressReceiver) {
        // A bad path is logged and also reported to progressReceiver, if one is given, as a
        // FileUpdateFailedException.
        if (pathUrl == null || localFilePath == null) {
            ContraUtils.log("LANRAVO_ASSET_MANAGER", "e", String.format(Locale.getDefault(), "(%s) " +
                    "forceUpdateLocalFile failed with invalid file path (url: %s, path: %s)", "FILE_UPDATE", pathUrl, localFilePath));
            if(progressReceiver != null){
                progressReceiver.onError(new FileUpdateFailedException("Invalid path for type " +fileType.name()));
            }
            return;
        }
        // No observer is stored here; progress and results go to progressReceiver through the
        // service.
        FileUpdateIntentService.startUpdateWithProgress(mContext, updateId, pathUrl, localFilePath, fileType, progressReceiver);
    }

    private void storeUpdateObserver(int updateId, @Nullable FileUpdateObserver observer) {
        if(observer == null) return;
        // A Context is refused because the list would hold a reference to it until the result
        // arrives.
        if (observer instanceof Context) {
            throw new IllegalArgumentException("Unable to report Long-Running Task result to " +
                    "Context. This is a memory leak.");
        }
        // Observers are appended, so several can wait on one id, and the same observer added twice
        // is notified twice.
        List<FileUpdateObserver> observers = mObservers.get(updateId);
        if (observers == null) observers = new ArrayList<>();
        observers.add(observer);
        mObservers.put(updateId, observers);
    }

    @Override
    public void onFileUpdateResult(int updateId, Integer resultCode) {
        List<FileUpdateObserver> observers = mObservers.get(updateId);
        // A result for an id with no observers is ignored.
        if (observers == null || observers.size() == 0) return;
        for (FileUpdateObserver observer : observers) {
            observer.onUpdateResult(updateId, resultCode);
        }
        // The list is dropped after notifying, so each registration is called at most once, and a
        // later result for the same id reaches no one.
        mObservers.remove(updateId);
    }

    @Override
    public boolean existsLocalFile(@NonNull String filePath){
        if(filePath.startsWith(ASSETS_SCHEME)){
            String filename = filePath.substring(ASSETS_SCHEME.length());
            try {
                // Only the top level of the assets folder is listed and names must match exactly,
                // so a name such as "fonts/a.ttf" is reported missing; a listing failure also
                // gives false.
                String[] assetNames = mContext.getResources().getAssets().list("");
                return Arrays.asList(assetNames).contains(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        File file;
        if(filePath.startsWith("/")){
            file = new File(filePath);
        }else{
            file = new File(mContext.getFilesDir(), filePath);
        }
        if(file.exists()){
            return true;
        }
        // Tried only when the first location has no file.
        file = new File(mContext.getNoBackupFilesDir(), filePath);
        return file.exists();
    }

    @Override
    public boolean isMinimumFileSize(@NonNull String filePath, int minimumFileSize){
        File file;
        if(filePath.startsWith("/")){
            file = new File(filePath);
        }else{
            file = new File(mContext.getFilesDir(), filePath);
        }
        if(!file.exists()){
            file = new File(mContext.getNoBackupFilesDir(), filePath);
        }

        // The check is strict: a 100-byte file with minimumFileSize 100 gives false.
        return file.exists() && file.length()>minimumFileSize;
    }


    @NonNull
    @Override
    public String getFileAbsolutePath(String filePath) {
        // The no-backup directory is checked first, even for a path starting with "/", since File
        // appends such a child under the parent. When that file is missing, the absolute or
        // files-directory path is returned even if it does not exist either.
        File file = new File(mContext.getNoBackupFilesDir(), filePath);
        if(!file.exists()) {
            if (filePath.startsWith("/")) {
                file = new File(filePath);
            } else {
                file = new File(mContext.getFilesDir(), filePath);
            }
        }

        return file.getAbsolutePath();
    }

    @Override
    @NonNull
    public String getLocalFileDataString(@NonNull String filePath) {
        if(filePath.startsWith(ASSETS_SCHEME)){
            return getAssetDataString(filePath.substring(ASSETS_SCHEME.length()));
        } else {
            // The no-backup directory wins; after that an absolute path is read as given and a
            // relative one from the files directory.
            File file = new File(mContext.getNoBackupFilesDir(), filePath);
            if (file.exists())
                return getFileDataString(file.getAbsolutePath(), true);
            if (filePath.startsWith("/")) {
                return getFileDataString(filePath, true);
            }
            return getFileDataString(filePath);
        }
    }

    @Override
    @NonNull
    public String getResourceFileDataString(int fileRes) {
        return getResourceDataString(fileRes);
    }

    @Override
    @Nullable
    public <T extends XmlParseHelper.XmlParsable> T getResourceFileData(int fileRes, Class<T> classType)
            throws XmlPullParserException, InstantiationException, IllegalAccessException, IOException {

        // The compiled XML resource parser is handed to mXmlParseHelper, which builds the
        // requested type.
        XmlResourceParser xmlResourceParser = mContext.getResources().getXml(fileRes);
        return mXmlParseHelper.parse(xmlResourceParser, classType);
    }

    @NonNull
    private String getAssetDataString(@NonNull String assetFileName) {
        AssetManager am = mContext.getResources().getAssets();
        BufferedReader reader = null;
        // Stays empty when the asset cannot be opened or read, so callers get "" rather than an
        // exception.
        String data = "";

        try {
            // InputStreamReader without a charset decodes with the platform default.
            reader = new BufferedReader(new InputStreamReader(am.open(assetFileName)));
            data = getDataString(reader);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when open failed and reader is still null; close absorbs that case.
            close(reader);
        }

        return data;
    }

    @NonNull
    private String getFileDataString(@NonNull String filename) {
        return getFileDataString(filename, false);
    }

    @NonNull
    private String getFileDataString(String filename, boolean absolutePath) {
        File file;
        if(absolutePath) file = new File(filename);
        else             file = new File(mContext.getFilesDir(), filename);
        BufferedReader reader = null;
        String data = "";

        try {
            reader = new BufferedReader(new FileReader(file));
            data = getDataString(reader);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }

        return data;
    }

    @NonNull
    private String getResourceDataString(int rawFileRes) {
        Resources resources = mContext.getResources();
        BufferedReader reader = null;
        String data = "";

        try {
            // Throws Resources.NotFoundException, not IOException, for an unknown id, so that case
            // is not caught here.
            reader = new BufferedReader(new InputStreamReader(resources.openRawResource(rawFileRes)));
            data = getDataString(reader);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }

        return data;
    }

    @NonNull
    private static String getDataString(BufferedReader reader) throws IOException {

        StringBuilder sb = new StringBuilder();
        String next;

        // Lines are joined with "\n" and no trailing newline, so "a\r\nb\n" becomes "a\nb" and an
        // empty source gives "".
        while ((next = reader.readLine()) != null) {
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(next);
        }

        return sb.toString();
    }

    /**
     * Catching NullPointerException lets callers pass a reader that was never opened.
     */
    private void close(Closeable input) {
        try {
            input.close();
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds its Dagger component from the app component and injects itself.
     */
    public static class ThemeManagerImpl implements ThemeManager {
        @VisibleForTesting
        ThemeManager.Component mThemeComponent;

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent appComponent, ThemeManager manager) {
            // The component receives this manager and a fresh ThemeManager.ManagerModule before
            // inject(this) runs.
            mThemeComponent = appComponent.themeBuilder()
                    .themeManager(manager)
                    .managerModule(new ThemeManager.ManagerModule())
                    .build();
            mThemeComponent.inject(this);
        }
    }
}
