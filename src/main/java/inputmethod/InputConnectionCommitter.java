/*
 * Passes content committed by an input method on to a view. On API 25 and up it may request URI
 * read permission and put the framework InputContentInfo into the extras. It then wraps the
 * content URI and description in a ClipData, builds a ContentInfoCompat with the builder for the
 * SDK level and hands it to ViewCompat.performReceiveContent.
 */
package inputmethod;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import view.ContentInfoCompat;
import view.ViewCompat;

public class InputConnectionCommitter implements OnCommitContentListener {
    public final View view;

    public InputConnectionCommitter(View view) {
        this.view = view;
    }

    @Override
    public boolean onCommitContent(InputContentInfoHolder inputContentInfo, int flags, Bundle opts) {
        if (Build.VERSION.SDK_INT >= 25) {
            // flag bit 1: grant read URI permission
            if ((flags & 1) != 0) {
                try {
                    inputContentInfo.impl.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    // A failed permission request ends the commit as unsuccessful before anything
                    // reaches the view.
                    return false; // cannot insert the content
                }
                InputContentInfo inputContentInfoFwk =
                        (InputContentInfo) inputContentInfo.impl.getInfo();
                // The incoming extras are copied rather than changed, so the caller's Bundle never
                // gains the added key; a null Bundle becomes an empty one.
                if (opts == null) {
                    opts = new Bundle();
                } else {
                    opts = new Bundle(opts);
                }
                opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                        inputContentInfoFwk);
            }
        }
        ClipData clip = new ClipData(inputContentInfo.impl.getDescription(),
                new ClipData.Item(inputContentInfo.impl.getContentUri()));
        // source 2: input method
        ContentInfoCompat.BuilderCompat builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ContentInfoCompat.BuilderCompat31Impl(clip, 2);
        } else {
            builder = new ContentInfoCompat.BuilderCompatImpl(clip, 2);
        }
        builder.setLinkUri(inputContentInfo.impl.getLinkUri());
        builder.setExtras(opts);
        ContentInfoCompat payload = builder.build();
        // The commit counts as handled only when performReceiveContent returns null; any returned
        // payload makes this false.
        return ViewCompat.performReceiveContent(view, payload) == null;
    }
}
