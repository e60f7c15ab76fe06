/*
 * Records the autocomplete item a user taps by reading it from the tapped row's tag, then
 * publishes the item's value as the new selection.
 */
package app.textfield;

import android.view.View;
import android.widget.AdapterView;

import common.Pair;

public final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    public final AutoCompleteBinding owner;

    public SearchItemClickListener(AutoCompleteBinding autoCompleteBinding) {
        this.owner = autoCompleteBinding;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        AutoCompleteBinding this$0 = owner;
        // Each row's tag must be a Pair or null; a null tag stores and publishes null. The
        // position and id arguments are ignored.
        Pair<Object, String> pair = (Pair)view.getTag();
        this$0.selectedItem = pair;
        this$0.selectionState.update(pair == null ? null : pair.value);
    }
}
