package com.lanravo.sso.LanravoAccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CryptoUtil;
import com.lanravo.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

/**
 * LanravoAccountManager Stores, manages and facilitates
 * the storage of accounts and is also responsible for
 * decoding accounts from disk and caching them locally.
 * <p>
 * This manager uses two fallback storage areas: Lanravo
 * external storage area inside of the public document phone
 * directory, or inside of the application files directory.
 * <p>
 * This storage manager uses the android id in order to
 * encrypt and decrypt Lanravo account data.
 * <p>
 */

public class LanravoAccountManager {

    // Lanravo Account manager will cache accounts on a per-device base
    // using the suffix to notate Lanravo .cache files that exist locally
    // on disk
    private static final String suffix = ".txt";
    /**
     * Cache files are named prefix + random UUID + suffix, e.g. ".cache-z" + "<uuid>" + ".txt".
     * The leading dot hides them from plain directory listings.
     */
    private static final String prefix = ".cache-z";
    @SuppressLint("StaticFieldLeak")
    private static LanravoAccountManager instance;
    private static CryptoUtil crypt;
    // serialized version type so that we can decode a JSON string
    private static Type accountListType = new TypeToken<ArrayList<LanravoAccount>>() {
    }.getType();
    private PermissionUtils mPermissions;
    private Context mContext;
    private ArrayList<LanravoAccount> storedAccounts;

    private LanravoAccountManager(@NonNull Context context) {
        mContext = context;
        storedAccounts = new ArrayList<>();
        mPermissions = LanravoApplicationDelegate.getPermissionUtils();
        try {
            crypt = new CryptoUtil();
        } catch (Exception e) {
            ContraUtils.log("Accounts", "i", "Cannot initialize crypto library: " + e);
        }
    }

    /**
     * Every call reloads from disk and replaces the held context with the caller's. The instance
     * stays shared across all callers.
     */
    public static LanravoAccountManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LanravoAccountManager(context);
        } else {
            instance.mContext = context;
        }
        // Reload so the caller sees anything written since the last call, including a switch of
        // storage directory after a permission change.
        instance.synchronizeFromFile();
        return instance;
    }

    /**
     * renames the provided account to the the new provided name
     * and writes the new account back to disk
     *
     * @param newName new name for the provided account
     * @return false if the provided account was null, otherwise true
     */
    public boolean renameAccount(LanravoAccount account, @Size(min = 1) String newName) {
        // make sure the account exists
        if (account == null) {
            ContraUtils.log("Accounts", "w", "renameAccount received null for account");
            return false;
        }
        // rename & save to disk
        account.name = newName;
        synchronizeToFile();
        return true;
    }

    /**
     * Provide a list of the accounts that this LanravoAccountManager
     * synchronizes from disk
     *
     * @return an ArrayList object containing all the Lanravo account
     * objects that were serialized and able to be read from disk
     */
    public ArrayList<LanravoAccount> getAccounts() {
        synchronizeFromFile();
        // This is a shallow copy. Callers cannot change the manager's list, but they share its
        // account objects until the next reload.
        return (ArrayList<LanravoAccount>) storedAccounts.clone();
    }

    /**
     * removes the provided account from the list of stored accounts
     * in the cached accounts on disk
     *
     * @param account account to remove from disk
     * @return boolean indicating whether or not the
     * removal succeeded
     */
    public boolean deleteAccount(@NonNull LanravoAccount account) {
        // The list is not reloaded first, so this removes by equals() from whatever the last read
        // or write left in memory.
        boolean wasRemoved = storedAccounts.remove(account);
        synchronizeToFile();
        return wasRemoved;
    }

    /**
     * adds the provided account to the account list in disk.
     *
     * @param account  account object
     * @param password user password
     * @return boolean indicating whether or not adding the
     * account succeeded
     */
    public boolean addAccount(@NonNull LanravoAccount account, @NonNull String password) {
        // findByName reloads from disk, so this duplicate check and the add below work on the
        // freshly loaded list.
        if (findByName(account.getName()) != null) {
            return false;
        }
        // The password is set before the add so it is serialized along with the account.
        account.setPassword(password);
        storedAccounts.add(account);
        synchronizeToFile();
        return true;
    }

    /**
     * adds the provided password to the account provided
     *
     * @param account  lanravo account object
     * @param password user entered password
     */
    public void setPassword(@NonNull LanravoAccount account, @NonNull String password) {
        account.setPassword(password);
        synchronizeToFile();
    }

    /**
     * returns the password stored in the provided account
     *
     * @param account lanravo account object
     * @return user entered password associated with this
     * lanravo account object
     */
    public String getPassword(@NonNull LanravoAccount account) {
        return account.getPassword();
    }

    /**
     * returns the lanravo user id stored in this lanravo account object
     * decoded from disk
     *
     * @param account lanravo account object
     * @return user id associated with the lanravo account object
     * that was decoded from disk
     */
    public String getUserId(@NonNull LanravoAccount account) {
        return account.getUserId();
    }

    /**
     * returns a Lanravo account object decoded from disk with an account
     * name matching the provide value
     *
     * @param name name of the account object to decode
     * @return the Lanravo account object decoded from disk, if it was
     * possible to decode
     */
    public LanravoAccount getAccountForName(@NonNull String name) {
        return findByName(name);
    }

    /**
     * factory function that is responsible for creating a new Lanravo Account
     *
     * @param name    name provided by the user
     * @param userId  the Lanravo userId for the provided name
     * @param context context used to create the account
     * @return a Lanravo account object with the provided values, if possible
     */
    public LanravoAccount createAccount(@NonNull String name, @NonNull String userId,
                                       @NonNull Context context) {
        return new LanravoAccount(name, userId, context);
    }

    public int getAccountCount() {

        // This does not reload, so it reflects the last read or write only.
        return storedAccounts.size();
    }

    /**
     * findByName Looks up an account that matches the provide name in the list
     * of accounts that were cached from disk
     *
     * @param name Name to lookup in local cache
     * @return account with the provide name, if it exists
     */
    private LanravoAccount findByName(@NonNull String name) {
        synchronizeFromFile();
        LanravoAccount foundAccount = null;
        for (LanravoAccount account : storedAccounts) {
            // The name match ignores case, using the default locale, so "Bob" blocks "bob". The
            // loop never breaks, so if several match, the last one wins.
            if (account.getName().toLowerCase().equals(name.toLowerCase())) {
                foundAccount = account;
            }
        }
        return foundAccount;
    }

    private File getLastModifiedFile(File dir) {
        File[] files = dir.listFiles();
        File readableFile = null;
        // listFiles returns null when the directory is missing, is not a directory, or cannot be
        // read.
        if (files == null) {
            ContraUtils.log("Accounts", "i", "getLastModifiedFile: Attempted to return the last modified file from a null list");
            return null;
        }
        if (files.length > 0) {
            if (files.length > 1) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // This sorts by lastModified, newest first. Ties keep listFiles order,
                        // which has no defined order.
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                });
            }
            readableFile = files[0];
            ContraUtils.log("Account", "i", "getLastModifiedFile: " + readableFile.lastModified());
        }
        return readableFile;
    }

    /**
     * Reads always use the newest file. If the folder is empty, a new empty file is created so
     * there is always something to read.
     */
    private File getReadableAccountsFile() {
        File storageDirectory = getStorageDirectory();
        // This folder name must match the one used in getWritableAccountsFile, or reads and writes
        // would use different files.
        File dir = new File(storageDirectory.getAbsolutePath(), ".lanravo_cache");
        // mkdirs also returns false when the folder already exists, so its result is only logged.
        ContraUtils.log("Account", "i", "get readable file LanravoDirectory, didCreate? " + dir.mkdirs());
        File readableFile = getLastModifiedFile(dir);
        if (readableFile == null) {
            ContraUtils.log("Account", "i", "Readable file does not exist, create: " + readableFile);
            readableFile = createWritableFile(dir, null);
        }
        return readableFile;
    }

    private File createWritableFile(File dir, File fileToCopy) {
        // create a new writable file
        String filename = prefix + UUID.randomUUID().toString() + suffix;
        File fileToWriteTo = new File(dir.getAbsolutePath(), filename);
        try {
            // A failure here is only logged. The File is still returned, and a later write may
            // create it.
            fileToWriteTo.createNewFile();
        } catch (Exception e) {
            ContraUtils.log("Account", "i", "Unable to create new file: " + fileToWriteTo + " exception: " + e);
        }
        // Seeding from the old file keeps the existing data when a new file is forced.
        if (fileToCopy != null) {
            // copy the contents of fileToCopy & write out to the new file
            String existingData = readFromFile(fileToCopy);
            if (existingData != null) {
                writeToFile(fileToWriteTo, existingData);
            }
        }
        return fileToWriteTo;
    }

    private File getWritableAccountsFile(boolean forceNew) {
        File storageDirectory = getStorageDirectory();
        File dir = new File(storageDirectory.getAbsolutePath(), ".lanravo_cache");
        ContraUtils.log("Account", "i", "get writable file LanravoDirectory, didCreate? " + dir.mkdirs());
        // find the most recently modified file
        File currentFile = getLastModifiedFile(dir);
        // With forceNew set, a fresh file is made even when the current one is writable, and it is
        // seeded with the current file's contents.
        if (currentFile == null || !currentFile.canWrite() || forceNew) {
            ContraUtils.log("Account", "i", "Unable to write, or does not exist, create: " + currentFile);
            currentFile = createWritableFile(dir, currentFile);
        }
        return currentFile;
    }

    private File getStorageDirectory() {
        File storageDirectory;
        // Granting or revoking WRITE_EXTERNAL_STORAGE switches between the public Documents folder
        // and the app files folder. Accounts saved in the other location are then not seen.
        if (mPermissions.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storageDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS);
        } else {
            storageDirectory = mContext.getFilesDir();
        }
        return storageDirectory;
    }

    /**
     * <p>
     * Writes the current list of accounts to disk at the location
     * provided by the Lanravo document directory, or the application files
     * directory, depending on the permissions granted inside of the
     * application.
     * <p>
     * The accounts are exported via JSON, then encrypted with the
     * android id, and then written to the file.
     */
    private void synchronizeToFile() {
        String jsonValues = new Gson().toJson(storedAccounts);
        File targetFile = null;

        // Get the most recently modified file, and if it's not writable for now
        // re-create the it
        targetFile = getWritableAccountsFile(false);

        String encryptedAccounts = null;
        // encrypt the JSON with the android id as the key
        try {
            // ANDROID_ID is the key, so a file copied to another device, or read under a different
            // ID, will not decrypt.
            String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            encryptedAccounts = crypt.encryptPassword(jsonValues, androidId);
        } catch (Exception e) {
            ContraUtils.log("Accounts", "i", "Encrypt exception:" + e);
        }

        // If encryption fails, nothing is written. The reload below then resets the list to the
        // file contents, dropping the in-memory changes.
        if (encryptedAccounts != null) {
            boolean didWrite = writeToFile(targetFile, encryptedAccounts);
            ContraUtils.log("Accounts", "i", "attempt synchronize write:" + didWrite);
            if (!didWrite) {
                ContraUtils.log("Accounts", "i", "force create, and rewrite:");
                // writeToFile has already deleted the failed file. The forced new file is
                // therefore seeded from the next newest file, if any, and then overwritten.
                targetFile = getWritableAccountsFile(true);
                didWrite = writeToFile(targetFile, encryptedAccounts);
                ContraUtils.log("Accounts", "i", "fall back success? " + didWrite);
            }
        }
        // Reload so the list holds exactly what was decoded from disk. All account objects are
        // replaced.
        synchronizeFromFile();
    }

    /**
     * Reads the cache of accounts on disk, the decodes them into
     * the list of Lanravo account objects that this user currently has on
     * this device. This function uses the android id
     * in order to decode any previously entered passwords for the Lanravo
     * accounts
     */
    private void synchronizeFromFile() {
        File targetFile = getReadableAccountsFile();

        // read the encrypted accounts
        String encryptedAccounts = readFromFile(targetFile);
        // decrypt to get the JSON
        try {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String jsonAccounts = crypt.decryptPassword(encryptedAccounts, androidId);

            // deserialize from JSON back to account objects
            storedAccounts = new Gson().fromJson(jsonAccounts, accountListType);
        } catch (Exception e) {
            // we can't use the accounts if we can't properly decrypt them
            if (targetFile.exists()) {
                // Any read, decrypt or parse failure drops this file, so the next read falls back
                // to the next newest file.
                targetFile.delete();
            }
            storedAccounts = new ArrayList<>();
            ContraUtils.log("Accounts", "i", "Decrypt exception:" + e);

        }
    }

    private String readFromFile(File localFile) {
        // The buffer is sized from length(). A missing or new file has length 0 and yields an
        // empty string.
        byte[] contents = new byte[(int) localFile.length()];
        try (FileInputStream stream = new FileInputStream(localFile)) {
            stream.read(contents);
        } catch (Exception e) {
            if (localFile.exists()) {
                // A file that cannot be read is removed so it is not chosen as the newest file
                // again.
                localFile.delete();
            }
            ContraUtils.log("Accounts", "i", "Read exception:" + e + " for file: " + localFile);
        }
        return new String(contents);
    }

    private boolean writeToFile(File localFile, String contents) {
        try (FileOutputStream stream = new FileOutputStream(localFile)) {
            // getBytes and new String in readFromFile both use the platform default charset, so
            // the text round-trips on one device.
            stream.write(contents.getBytes());
            return true;
        } catch (Exception e) {
            if (localFile.exists()) {
                // A partly written file is removed so it cannot be picked as the newest file.
                localFile.delete();
            }
            ContraUtils.log("Accounts", "i", "Write exception:" + e + " for file: " + localFile);
            return false;
        }
    }
}
