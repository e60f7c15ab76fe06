/*
 * When an autocomplete field loses focus, it either restores the label of its chosen item or
 * clears its query and selection. Gaining focus does nothing.
 */
package app.textfield;

import android.view.View;

import common.Pair;

public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final AutoCompleteBinding owner;

    public SearchFocusListener(AutoCompleteBinding autoCompleteBinding) {
        this.owner = autoCompleteBinding;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AutoCompleteBinding this$0 = owner;
        if (!hasFocus) {
            // The label is restored only when an item is selected and currentText is non-empty;
            // otherwise the clearing path below runs.
            boolean noCurrent = true;
            if (this$0.selectedItem != null) {
                String string = this$0.currentText;
                if (string != null) {
                    if (string.length() != 0) {
                        noCurrent = false;
                    }
                }
                if (!noCurrent) {
                    Pair<Object, String> value = this$0.selectedItem;
                    if (value != null) {
                        String str = value.label;
                        // A selected item without a label leaves the field untouched and keeps the
                        // selection.
                        if (str == null) {
                            return;
                        }
                        this$0.inputView.setText(str);
                        return;
                    }
                    return;
                }
            }
            // Clears the query first, then the stored item, then publishes null as the selection.
            this$0.onQueryChanged(null);
            this$0.selectedItem = null;
            this$0.selectionState.update(null);
        }
    }
}
