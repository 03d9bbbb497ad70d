/*
 * Holds streaming and replay configuration in four groups. These are encoder values (bit rate,
 * codec, frame rate, key-frame interval, scale), server connection details (application name,
 * host, port, login, password, protocols), CDN and share URL parts, and a beta flag. Values arrive
 * through Gson's @Expose fields or through the Parcel constructor via CREATOR, and four setters
 * let callers override encoder values after loading. writeToParcel and the Parcel constructor must
 * keep the same field order and types, and toString joins every field into one labelled line.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ReplaySettings implements Parcelable {

    @Expose private String applicationName;
    @Expose private int bitRate;
    @Expose private String codec;
    @Expose private int frameRate;
    @Expose private String host;
    @Expose private int keyFrameInterval;
    @Expose private String login;
    @Expose private String networkProtocol;
    @Expose private String password;
    /**
     * port is kept as a String, unlike the int encoder fields, so it is parceled with writeString
     * and any numeric use must parse it first.
     */
    @Expose private String port;
    @Expose private String scale;
    @Expose private String streamingProtocol;
    @Expose private String cdnBaseUrl;
    @Expose private String cdnFileExtension;
    @Expose private String cdnNoReplayExtension;
    @Expose private String shareBaseUrl;
    @Expose private boolean betaEnabled;

    /**
     * The only declared constructor takes a Parcel. Each read must match the type and position of
     * its write in writeToParcel, ending with betaEnabled as a byte where any nonzero value means
     * true.
     */
    protected ReplaySettings(Parcel in) {
        applicationName = in.readString();
        bitRate = in.readInt();
        codec = in.readString();
        frameRate = in.readInt();
        host = in.readString();
        keyFrameInterval = in.readInt();
        login = in.readString();
        networkProtocol = in.readString();
        password = in.readString();
        port = in.readString();
        scale = in.readString();
        streamingProtocol = in.readString();
        cdnBaseUrl = in.readString();
        cdnFileExtension = in.readString();
        cdnNoReplayExtension = in.readString();
        shareBaseUrl = in.readString();
        betaEnabled = in.readByte() != 0;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * Setters change only this in-memory copy, and a later writeToParcel carries the new value.
     */
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getCodec() {
        return codec;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public String getHost() {
        return host;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public String getLogin() {
        return login;
    }

    public String getNetworkProtocol() {
        return networkProtocol;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getStreamingProtocol() {
        return streamingProtocol;
    }

    public String getCdnBaseUrl() {
        return cdnBaseUrl;
    }

    public String getCdnFileExtension() {
        return cdnFileExtension;
    }

    public String getCdnNoReplayExtension() {
        return cdnNoReplayExtension;
    }

    public String getShareBaseUrl() {
        return shareBaseUrl;
    }

    public boolean getBetaEnabled() {
        return betaEnabled;
    }

    /**
     * Returns the same static CREATOR field, for callers that want it through a method.
     */
    public static Creator<ReplaySettings> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applicationName);
        dest.writeInt(bitRate);
        dest.writeString(codec);
        dest.writeInt(frameRate);
        dest.writeString(host);
        dest.writeInt(keyFrameInterval);
        dest.writeString(login);
        dest.writeString(networkProtocol);
        dest.writeString(password);
        dest.writeString(port);
        dest.writeString(scale);
        dest.writeString(streamingProtocol);
        dest.writeString(cdnBaseUrl);
        dest.writeString(cdnFileExtension);
        dest.writeString(cdnNoReplayExtension);
        dest.writeString(shareBaseUrl);
        // Booleans go out as one byte, 1 for true and 0 for false, matching the readByte check in
        // the constructor.
        dest.writeByte((byte) (betaEnabled ? 1 : 0));
    }

    /**
     * Sits below the constructor it calls. Static fields are initialized on class load before any
     * call through CREATOR, so this placement has no effect.
     */
    public static final Creator<ReplaySettings> CREATOR = new Creator<ReplaySettings>() {
        @Override
        public ReplaySettings createFromParcel(Parcel in) {
            return new ReplaySettings(in);
        }

        @Override
        public ReplaySettings[] newArray(int size) {
            return new ReplaySettings[size];
        }
    };

    /**
     * Builds each labelled piece with a trailing space and concatenates them, and null strings
     * print as "null". The order differs from the parcel order, putting the no-replay extension
     * before the file extension.
     */
    @Override
    public String toString() {
        String applicationName = "application name: " + this.applicationName + " ";
        String bitRate = "bit rate: " + this.bitRate + " ";
        String codec = "codec: " + this.codec + " ";
        String frameRate = "frame rate: " + this.frameRate + " ";
        String host = "host: " + this.host + " ";
        String keyFrameInterval = "key frame rate: " + this.keyFrameInterval + " ";
        String login = "login: " + this.login + " ";
        String networkProtocol = "network protocol: " + this.networkProtocol + " ";
        String password = "password: " + this.password + " ";
        String port = "port: " + this.port + " ";
        String scale = "scale: " + this.scale + " ";
        String streamingProtocol = "streaming protocol: " + this.streamingProtocol + " ";
        String cdnBaseUrl = "cdn base url" + this.cdnBaseUrl + " ";
        String cdnNoReplayExtension = "cdn no replay extension: " + this.cdnNoReplayExtension + " ";
        String cdnFileExtension = "cdn file externsion: " + this.cdnFileExtension + " ";
        String shareBaseUrl = "share base url: " + this.shareBaseUrl + " ";
        String betaEnabled = "beta enabled: " + this.betaEnabled + " ";

        return applicationName + bitRate + codec + frameRate + host + keyFrameInterval + login + networkProtocol + password + port
                + scale + streamingProtocol + cdnBaseUrl + cdnNoReplayExtension + cdnFileExtension + shareBaseUrl + betaEnabled;
    }
}
