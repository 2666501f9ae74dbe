/*
 * Shows a fixed, hard-coded list of name and language pairs, one row per pair. The pairs reuse
 * LogFailureListener only to hold two strings, name and languages, and nothing is logged. getView
 * inflates a row only when no recycled view is passed. It then writes the pair at that position
 * into two text views.
 */
package app.dispatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public final class TranslatorsAdapter extends ArrayAdapter {
    /**
     * Array order is the display order, and getCount returns the array length, so adding a pair
     * adds a row.
     */
    public final LogFailureListener[] translators =
            {new LogFailureListener("Priya Sample", "Hindi"),
                    new LogFailureListener("Noam Example", "Hebrew"),
                    new LogFailureListener("Marco Esempio", "Italian"),
                    new LogFailureListener("Diego Ejemplo", "Spanish"),
                    new LogFailureListener("Jan Vzor", "Czech, Slovak"),
                    new LogFailureListener("Emre Ornek", "Turkish"),
                    new LogFailureListener("Rafael Exemplo", "Portuguese, Brazilian"),
                    new LogFailureListener("Ivan Primerov", "Russian"),
                    new LogFailureListener("Pieter Voorbeeld", "Dutch"),
                    new LogFailureListener("Sander Proef", "Dutch"),
                    new LogFailureListener("Bram Test", "Dutch"),
                    new LogFailureListener("Karel Ukazka", "Czech"),
                    new LogFailureListener("Tomas Vzorek", "Czech"),
                    new LogFailureListener("Erik Exempel", "Swedish"),
                    new LogFailureListener("Camille Exemple", "French"),
                    new LogFailureListener("Lars Eksempel", "Danish"),
                    new LogFailureListener("Piotr Przyklad", "Polish"),
                    new LogFailureListener("Omar Mithal", "Arabic")
            };
    public final FragmentActivity context;
    public final int layoutResId;
    public TranslatorsAdapter(FragmentActivity context) {
        super(context, 2131624289);
        this.context = context;
        this.layoutResId = 2131624289;
    }

    @Override
    public int getCount() {
        return translators.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused as they are, but the two text views are looked up again on
        // every call, since no holder is kept.
        if (convertView == null) {
            convertView = inflater.inflate(
                    layoutResId, parent, false);
        }

        TextView textView1 = (TextView) convertView.findViewById(2131428535);
        TextView textView2 = (TextView) convertView.findViewById(2131428521);

        // The list passes only positions below getCount, so the array index stays in range.
        textView1.setText(translators[position].name);
        textView2.setText(translators[position].languages);
        return convertView;
    }
}
