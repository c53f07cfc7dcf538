// Stand-in for the EpMedia library's OnEditorListener: how EpEditor reports the end of a command.
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    /** progress runs from 0 to 1 over the command's expected duration. */
    void onProgress(float progress);
}
