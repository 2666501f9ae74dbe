/*
 * Shows a fixed list of fourteen translator credits, each row with a name and the language in
 * parentheses. Names and languages are literal strings in getView, not resources, so they are not
 * localised. getCount must stay equal to the number of cases.
 */
package com.zalrano.hydrocoach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;

public class TranslatorsListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Row layout; it must contain the translator_name and translator_language text views.
     */
    private final int    rowResourceId;  
  
    public TranslatorsListAdapter(Context context, int rowResourceId) {
        super(context, rowResourceId);
        this.context = context;
        this.rowResourceId = rowResourceId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every call inflates a new row; convertView is not reused.
        View rowView = inflater.inflate(rowResourceId, parent, false);
        
        TextView textView_Name = (TextView)rowView.findViewById(R.id.translator_name);
        TextView textView_Language = (TextView)rowView.findViewById(R.id.translator_language);
        
        // Each position from 0 to 13 sets both texts. Some languages, such as Dutch and Czech,
        // appear on two rows.
        switch (position){
            case 0:
                textView_Name.setText("Avi Sample");
                textView_Language.setText("(Hebrew)");
                break;
            case 1:
                textView_Name.setText("Marco Esempio");
                textView_Language.setText("(Italian)");
                break;
            case 2:
                textView_Name.setText("Juan Ejemplo");
                textView_Language.setText("(Spanish)");
                break;
            case 3:
                textView_Name.setText("Pedro Exemplo");
                textView_Language.setText("(Portuguese, Brazilian)");
                break;
            case 4:
                textView_Name.setText("Ivan Primerov");
                textView_Language.setText("(Russian)");
                break;
            case 5:
                textView_Name.setText("Jan Voorbeeld");
                textView_Language.setText("(Dutch)");
                break;
            case 6:
                textView_Name.setText("Piet Proef");
                textView_Language.setText("(Dutch)");
                break;
            case 7:
                textView_Name.setText("Tomas Priklad");
                textView_Language.setText("(Czech)");
                break;
            case 8:
                textView_Name.setText("Petr Vzorek");
                textView_Language.setText("(Czech)");
                break;
            case 9:
                textView_Name.setText("Erik Exempel");
                textView_Language.setText("(Swedish)");
                break;
            case 10:
                textView_Name.setText("Claire Exemple");
                textView_Language.setText("(French)");
                break;
            case 11:
                // This row shows a name without a personal name format, bound the same way as the
                // others.
                textView_Name.setText("DKTRANS");
                textView_Language.setText("(Danish)");
                break;
            case 12:
                textView_Name.setText("Adam Przyklad");
                textView_Language.setText("(Polish)");
                break;
            case 13:
                textView_Name.setText("Ahmad Mithal");
                textView_Language.setText("(Arabic)");
                break;
        }
        
        return rowView;
    }
    
    @Override
    public int getCount() {
        // Matches cases 0 to 13 in getView; adding a credit needs both a new case and a higher
        // count.
        return 14;
    }
}
