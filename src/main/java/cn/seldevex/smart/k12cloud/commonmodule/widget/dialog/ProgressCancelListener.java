package cn.seldevex.smart.k12cloud.commonmodule.widget.dialog;

/**
 * Told when the user cancels a LoadingDialog (back key).
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
