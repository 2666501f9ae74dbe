/*
 * Waits for a view to be laid out, then reports its size to pending requests. One listener serves
 * either a DataHolder or a ViewTargetHolder, chosen by mode, and reaches it only through a weak
 * reference. On each pre-draw it measures the holder's view, and once both dimensions are usable
 * it calls onSizeReady on every registered callback, unregisters the holder's layoutListener and
 * clears the callback list. Until then it stays registered and retries on the next pre-draw.
 */
package app.target;

import request.SingleRequest;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class PreDrawSizeListener implements ViewTreeObserver.OnPreDrawListener {
    // 0 serves a DataHolder, 1 a ViewTargetHolder.
    public final int mode;
    /**
     * Weak so that a registered listener does not keep the holder alive; once the holder is
     * collected, onPreDraw does nothing.
     */
    public final WeakReference targetRef;

    public PreDrawSizeListener(DataHolder dataHolder) {
        this.mode = 0;
        this.targetRef = new WeakReference(dataHolder);
    }

    public PreDrawSizeListener(ViewTargetHolder weakReference) {
        this.mode = 1;
        this.targetRef = new WeakReference(weakReference);
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.mode) {
            case 0:
                // Logs only when verbose logging (level 2) is enabled for the tag; the builder is
                // sized for the 50-character prefix plus the listener text.
                if (Log.isLoggable("CustomViewTarget", 2)) {
                    String listenerText = String.valueOf(this);
                    StringBuilder customLog = new StringBuilder(listenerText.length() + 55);
                    customLog.append("OnGlobalLayoutListener called attachStateListener=");
                    customLog.append(listenerText);
                    Log.v("CustomViewTarget", customLog.toString());
                }
                DataHolder dataHolder = (DataHolder) this.targetRef.get();
                if (dataHolder != null) {
                    ArrayList callbacks = dataHolder.callbacks;
                    // With no callbacks waiting there is nothing to report, so measuring is
                    // skipped.
                    if (!callbacks.isEmpty()) {
                        View view = dataHolder.view;
                        // Horizontal padding is summed and passed with the current width and the
                        // layout-param width, which is 0 when the view has no layout params.
                        int paddingLeft = view.getPaddingLeft() + view.getPaddingRight();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        int width = dataHolder.getTargetDimension(view.getWidth(), layoutParams != null ? layoutParams.width : 0, paddingLeft);
                        int paddingTop = view.getPaddingTop() + view.getPaddingBottom();
                        ViewGroup.LayoutParams layoutParams2 = view.getLayoutParams();
                        int height = dataHolder.getTargetDimension(view.getHeight(), layoutParams2 != null ? layoutParams2.height : 0, paddingTop);
                        // A dimension counts only when positive or equal to Integer.MIN_VALUE;
                        // anything else leaves the callbacks waiting for a later pre-draw.
                        if (width > 0 || width == Integer.MIN_VALUE) {
                            if (height > 0 || height == Integer.MIN_VALUE) {
                                // Iterating a copy lets a callback change the holder's list during
                                // onSizeReady without disturbing this loop.
                                ArrayList callbacksCopy = new ArrayList(callbacks);
                                int size = callbacksCopy.size();
                                int i = 0;
                                while (i < size) {
                                    Object callback = callbacksCopy.get(i);
                                    i++;
                                    ((SingleRequest) ((SizeReadyCallback) callback)).onSizeReady(width, height);
                                }
                                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                                // The observer is checked first because a ViewTreeObserver that is
                                // no longer alive throws when listeners are removed.
                                if (viewTreeObserver.isAlive()) {
                                    viewTreeObserver.removeOnPreDrawListener(dataHolder.layoutListener);
                                }
                                // Clearing both the listener field and the callbacks makes each
                                // batch of callbacks fire only once.
                                dataHolder.layoutListener = null;
                                callbacks.clear();
                            }
                        }
                    }
                }
                // Returning true never cancels the draw.
                return true;
            // Any mode other than 0 takes this branch, which repeats the same steps for a
            // ViewTargetHolder under the ViewTarget log tag.
            default:
                if (Log.isLoggable("ViewTarget", 2)) {
                    String viewListenerText = String.valueOf(this);
                    StringBuilder viewLog = new StringBuilder(viewListenerText.length() + 55);
                    viewLog.append("OnGlobalLayoutListener called attachStateListener=");
                    viewLog.append(viewListenerText);
                    Log.v("ViewTarget", viewLog.toString());
                }
                ViewTargetHolder weakReference = (ViewTargetHolder) this.targetRef.get();
                if (weakReference != null) {
                    ArrayList viewCallbacks = weakReference.callbacks;
                    if (!viewCallbacks.isEmpty()) {
                        View view2 = weakReference.view;
                        int paddingLeft2 = view2.getPaddingLeft() + view2.getPaddingRight();
                        ViewGroup.LayoutParams layoutParams3 = view2.getLayoutParams();
                        int width2 = weakReference.getTargetDimension(view2.getWidth(), layoutParams3 != null ? layoutParams3.width : 0, paddingLeft2);
                        int paddingTop2 = view2.getPaddingTop() + view2.getPaddingBottom();
                        ViewGroup.LayoutParams layoutParams4 = view2.getLayoutParams();
                        int height2 = weakReference.getTargetDimension(view2.getHeight(), layoutParams4 != null ? layoutParams4.height : 0, paddingTop2);
                        if (width2 > 0 || width2 == Integer.MIN_VALUE) {
                            if (height2 > 0 || height2 == Integer.MIN_VALUE) {
                                ArrayList viewCallbacksCopy = new ArrayList(viewCallbacks);
                                int size2 = viewCallbacksCopy.size();
                                int j = 0;
                                while (j < size2) {
                                    Object viewCallback = viewCallbacksCopy.get(j);
                                    j++;
                                    ((SingleRequest) ((SizeReadyCallback) viewCallback)).onSizeReady(width2, height2);
                                }
                                ViewTreeObserver viewTreeObserver2 = view2.getViewTreeObserver();
                                if (viewTreeObserver2.isAlive()) {
                                    viewTreeObserver2.removeOnPreDrawListener(weakReference.layoutListener);
                                }
                                weakReference.layoutListener = null;
                                viewCallbacks.clear();
                            }
                        }
                    }
                }
                // As in mode 0, the draw always goes ahead.
                return true;
        }
    }
}
