/*
 * Handles the keyboard action key for one of two text bindings, chosen by kind when the listener
 * is built. For an EditTextBinding it pushes the current text and hides the keyboard. For a
 * TextInputEnabledBinding it passes the text to every registered listener and, when submitOnAction
 * is set, hides the soft keyboard. Both paths return true, so the action is always consumed.
 */
package app.textfield;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import keyboard.KeyboardController;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    /**
     * 0 means target is an EditTextBinding; any other value is treated as a
     * TextInputEnabledBinding, so kind must match the constructor that was used.
     */
    public final int kind;
    public final Object target;

    public EditorActionListener(EditTextBinding editTextBinding) {
        this.kind = 0;
        this.target = editTextBinding;
    }

    public EditorActionListener(TextInputEnabledBinding textInputEnabledBinding) {
        this.kind = 1;
        this.target = textInputEnabledBinding;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                EditTextBinding this$0 = (EditTextBinding)this.target;
                // Sends the text with a null second argument, then hides the keyboard.
                this$0.dispatchValue(this$0.editText.getText().toString(), null);
                new KeyboardController(this$0.editText).setVisible(false);
                return true;
            default:
                TextInputEnabledBinding this$02 = (TextInputEnabledBinding)this.target;
                // When the binding is disabled nothing happens, yet the action is still consumed.
                if (this$02.enabled2) {
                    for (Object listener : this$02.listeners) {
                        ((Function1) listener).invoke(this$02.editText.getText().toString());
                    }
                    if (this$02.submitOnAction) {
                        Context context = this$02.editText.getContext();
                        // If the view has no context there is no service, and the hide step is
                        // skipped.
                        Object systemService = context == null ? null : context.getSystemService("input_method");
                        InputMethodManager inputMethodManager = (InputMethodManager)systemService;
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(this$02.editText.getWindowToken(), 0);
                        }
                    }
                }
                return true;
        }
    }
}
