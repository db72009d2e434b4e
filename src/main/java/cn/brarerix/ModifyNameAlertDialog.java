/*
 * A rename dialog with an editable name field, a title and two buttons. Callers configure it
 * through chained setters before showing it, because onCreate reads the stored title, texts, hint
 * and listeners only once. Each button passes the dialog to its listener, and the listener can
 * read the typed name through getInputText.
 */
package cn.brarerix;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

public class ModifyNameAlertDialog extends AlertDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView confirmButton;
    private TextView cancelButton;
    private EditText nameInput;

    private String dialogTitle;
    private String initialText;
    private String cancelText;
    private String confirmText;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private String hint;


    /**
     * Returns the field's current text. nameInput is only assigned in onCreate, so calling this
     * before the dialog has first been shown throws a NullPointerException.
     */
    public String getInputText() {
        return nameInput.getText().toString();
    }


    public ModifyNameAlertDialog setDialogTitle(String title) {
        this.dialogTitle = title;
        return this;
    }

    public ModifyNameAlertDialog setInitialText(String text) {
        this.initialText = text;
        return this;
    }

    /**
     * Either listener may be null, and a click on that button then does nothing. The dialog never
     * closes itself, so a listener that wants it closed must call dismiss on the dialog it
     * receives.
     */
    public ModifyNameAlertDialog setButtons(String cancel, CancelListener cancelListener, String confirm, ConfirmListener listener) {
        this.cancelText = cancel;
        this.cancelListener = cancelListener;
        this.confirmText = confirm;
        this.confirmListener = listener;
        return this;
    }

    public ModifyNameAlertDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public ModifyNameAlertDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_modify_name);
        // AlertDialog sets this flag when its own content has no focusable view. Clearing it after
        // setContentView lets the EditText bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        titleView = findViewById(R.id.modify);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        nameInput = findViewById(R.id.et_name);

        // Null or empty values are skipped, so the layout's own title, button labels and field
        // text stay in place unless a caller supplied a replacement.
        if (!TextUtils.isEmpty(dialogTitle)) {
            titleView.setText(dialogTitle);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(initialText)) {
            nameInput.setText(initialText);
        }
        if (!TextUtils.isEmpty(hint)) {
            nameInput.setHint(hint);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel(ModifyNameAlertDialog.this);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(ModifyNameAlertDialog.this);
                }
            }
        });
    }

    public interface CancelListener {
        void onCancel(ModifyNameAlertDialog dialog);
    }

    public interface ConfirmListener {
        void onConfirm(ModifyNameAlertDialog dialog);
    }

    @Override
    public void onClick(View v) {}
}
