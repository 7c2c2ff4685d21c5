/*
 * Picks the text and translation arrays of one ziarat from the Type extra and hands both to
 * ZiaratAdapter for the list.
 */
package ir.quarafen.hoseinie.Ziarat;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import ir.quarafen.hoseinie.R;

/**
 * Shows the lines of the ziarat type given in the "Type" extra (1 to 6), each with its
 * translation.
 */
public class Activity_Show_Ziarat extends AppCompatActivity {

    /**
     * TEXTS and TRANSLATIONS are indexed alike: entry i of each belongs to type i + 1, so both
     * arrays must keep the same order and length.
     */
    private static final int[] TEXTS = {R.array.ziarat1_text, R.array.ziarat2_text, R.array.ziarat3_text,
            R.array.ziarat4_text, R.array.ziarat5_text, R.array.ziarat6_text};
    private static final int[] TRANSLATIONS = {R.array.ziarat1_translation, R.array.ziarat2_translation,
            R.array.ziarat3_translation, R.array.ziarat4_translation, R.array.ziarat5_translation,
            R.array.ziarat6_translation};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ziarat);
        // Types 1 to 6 map to indexes 0 to 5, so the extra must lie in that range; with no extra,
        // the default 1 picks the first ziarat.
        int type = getIntent().getIntExtra("Type", 1) - 1;
        ListView list = findViewById(R.id.ziarat_list);
        list.setAdapter(new ZiaratAdapter(this, getResources().getStringArray(TEXTS[type]),
                getResources().getStringArray(TRANSLATIONS[type])));
    }
}
