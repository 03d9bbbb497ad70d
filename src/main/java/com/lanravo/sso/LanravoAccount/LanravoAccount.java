/*
 * Holds an account's name, user id, installing package and version, keeps the password only in
 * encrypted form, and moves all five fields through a Parcel. setPassword encrypts and getPassword
 * decrypts through CryptoUtil, both keyed by a string derived from installingPackage and userId.
 * Those two fields must therefore be set before either call and must not change between them.
 */
package com.lanravo.sso.LanravoAccount;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.util.ContraUtils;
import com.lanravo.util.CryptoUtil;

public class LanravoAccount implements Parcelable {


    protected String name;
    protected String password;
    protected String installingPackage;
    protected String version;
    protected String userId;
    /**
     * Static, so every account uses the same CryptoUtil object.
     */
    private static CryptoUtil crypt = new CryptoUtil();

    /**
     * The password stays null until setPassword is called.
     */
    protected LanravoAccount(String name, String userId, Context context){
        this.name = name;
        this.userId = userId;
        this.installingPackage = context.getPackageName();
        this.version = "1";
    }

    protected LanravoAccount(Parcel in) {
        name = in.readString();
        password = in.readString();
        installingPackage = in.readString();
        version = in.readString();
        userId = in.readString();

    }

    public String getName() {
        return this.name;
    }
    protected String getPassword() {
        String decrypted;
        try {
            decrypted = LanravoAccount.crypt.decryptPassword(this.password, getSharedHashCode());
        } catch (Exception e) {
            ContraUtils.log("Accounts:", "i", "Unable to decrypt" + e);
            // Any decryption failure is logged and turned into an empty string, so callers cannot
            // tell it apart from an empty password.
            decrypted = "";
        }
        return decrypted;
    }
    protected void setPassword(String aPass) {
        try {
            // If encryption throws, the assignment is skipped and the field keeps its previous
            // value.
            this.password = LanravoAccount.crypt.encryptPassword(aPass, getSharedHashCode());
        } catch (Exception e) {
            ContraUtils.log("Accounts:", "i", "Unable to encrypt" + e.toString());
        }
    }
    protected String getUserId() {
        return this.userId;
    }
    private String getSharedHashCode(){
        // Adds the two int hash codes, wrapping on overflow, and returns the sum as text; hash
        // codes 5 and 7 give the key "12".
        return String.valueOf(this.installingPackage.hashCode() + this.userId.hashCode());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in the Parcel constructor, or the fields come back
        // swapped.
        out.writeString(name);
        out.writeString(password);
        out.writeString(installingPackage);
        out.writeString(version);
        out.writeString(userId);
    }

    public static final Parcelable.Creator<LanravoAccount> CREATOR = new Parcelable.Creator<LanravoAccount>() {

        public LanravoAccount createFromParcel(Parcel in) {
            return new LanravoAccount(in);
        }

        public LanravoAccount[] newArray(int size) {
            return new LanravoAccount[size];
        }
    };

    @Override
    public String toString(){
        return "Account {name=" + this.name + ", userId=" + this.userId + ", installingPackage=" + this.installingPackage + "}";
    }
}
