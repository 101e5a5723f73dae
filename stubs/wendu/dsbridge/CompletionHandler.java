/*
 * Stand-in for DSBridge's CompletionHandler (wendu.dsbridge), which no registry here serves.
 * An asynchronous bridge method answers the page through complete(value).
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
