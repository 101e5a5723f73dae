/*
 * Stand-in for DSBridge's OnReturnValue (wendu.dsbridge), which no registry here serves.
 * Receives what a page function called through DWebView.callHandler returned.
 */
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
