// Stand-in for the libstreaming fork's video.source.ProjectionVideoSource (screen capture through MediaProjection): keeps its arguments, captures nothing.
package net.majorkernelpanic.streaming.video.source;

import android.content.Context;
import android.content.Intent;

public class ProjectionVideoSource {
    private final Context mContext;
    private final int mResultCode;
    private final Intent mResultData;

    public ProjectionVideoSource(Context context, int resultCode, Intent resultData) {
        mContext = context;
        mResultCode = resultCode;
        mResultData = resultData;
    }
}
