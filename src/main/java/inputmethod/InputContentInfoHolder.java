/*
 * Holds what an input method commits (content URI, description, link URI) behind the
 * InputContentInfoImpl interface. The first constructor picks the implementation by SDK level. On
 * API 25 and up it wraps a framework InputContentInfo and forwards each call to it. Older levels
 * keep the three values in plain fields, do nothing on requestPermission and return null from
 * getInfo. The committer reads everything through impl.
 */
package inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoHolder {
    public final InputContentInfoImpl impl;

    public InputContentInfoHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
        if (Build.VERSION.SDK_INT >= 25) {
            impl = new InputContentInfoApi25(contentUri, description, linkUri);
        } else {
            impl = new InputContentInfoFallback(contentUri, description, linkUri);
        }
    }

    /**
     * Wraps an existing implementation as it is, with no SDK check.
     */
    public InputContentInfoHolder(InputContentInfoImpl impl) {
        this.impl = impl;
    }

    public static final class InputContentInfoApi25 implements InputContentInfoImpl {
        public final InputContentInfo inputContentInfo;

        public InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
            inputContentInfo = new InputContentInfo(contentUri, description, linkUri);
        }

        /**
         * Casts the argument, so anything other than an InputContentInfo throws
         * ClassCastException.
         */
        public InputContentInfoApi25(Object inputContentInfo) {
            this.inputContentInfo = (InputContentInfo) inputContentInfo;
        }

        @Override
        public Uri getContentUri() {
            return inputContentInfo.getContentUri();
        }

        @Override
        public ClipDescription getDescription() {
            return inputContentInfo.getDescription();
        }

        @Override
        public Uri getLinkUri() {
            return inputContentInfo.getLinkUri();
        }

        @Override
        public void requestPermission() {
            inputContentInfo.requestPermission();
        }

        @Override
        public Object getInfo() {
            // Returns the framework object, which the committer casts back to InputContentInfo and
            // places in the extras.
            return inputContentInfo;
        }
    }

    public static final class InputContentInfoFallback implements InputContentInfoImpl {
        public final Uri contentUri;
        public final ClipDescription description;
        public final Uri linkUri;

        public InputContentInfoFallback(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public Uri getContentUri() {
            return contentUri;
        }

        @Override
        public ClipDescription getDescription() {
            return description;
        }

        @Override
        public Uri getLinkUri() {
            return linkUri;
        }

        /**
         * Empty body: below API 25 no permission call is made.
         */
        @Override
        public void requestPermission() {
        }

        @Override
        public Object getInfo() {
            // Callers get null because no framework object exists at this SDK level.
            return null;
        }
    }

    public interface InputContentInfoImpl {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        void requestPermission();

        Object getInfo();
    }

}
