/*
 * Gives empty bodies to a set of callback methods (start, select, pair, progress, confirm, cancel,
 * error, state, dismiss and others); each does nothing, so a subclass overrides only the events it
 * needs.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

public class EmptyCallbacks {
    public void onStart() {}
    public void onSelect(String[] result) {}
    public void onPair(String name, String address) {}
    public void onResult(String type, String message) {}
    public void onProgress(int progress) {}
    public void onConfirm() {}
    public void onCancel() {}
    public void onError(String error) {}
    public void onState(int state) {}
    public void onStop() {}
    public void onIndex(int number) {}
    public void onInput(String name) {}
    public void onDismiss() {}

}
