/*
 * Shows a splash screen: Glide loads the icon, a text view shows the installed version, and the
 * icon slides in. After one second the splash hands off to MainActivity. The hand-off is posted to
 * a Handler owned by this activity, and onDestroy clears that Handler, so a destroyed splash never
 * launches MainActivity.
 */
package ir.quarafen.hoseinie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.quarafen.hoseinie.utils.FormatUtils;

public class Activity_Splash extends AppCompatActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);

        ImageView logo = findViewById(R.id.icon);
        TextView versionText = findViewById(R.id.tv_v);

        Glide.with(this).load(R.drawable.icon).into(logo);
        try {
            // Reads versionName from the package manager. If the lookup throws, the error is only
            // printed and the version view keeps whatever text the layout gave it.
            String currentVersion = getApplication().getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            // Builds the label as a fixed prefix, a space, then the version passed through
            // FormatUtils.format.
            versionText.setText(new StringBuffer().append("\u0646\u0633\u062e\u0647").append(" ").append(FormatUtils.format(currentVersion)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        YoYo.with(Techniques.SlideInDown)
                .playOn(logo);

        // After one second MainActivity is started and the splash finishes itself, so Back from
        // MainActivity does not return here. Leaving the splash first cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Activity_Splash.this, MainActivity.class));
                finish();
            }
        }, 1000L);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this Handler, including the
        // delayed launch posted in onCreate.
        handler.removeCallbacksAndMessages(null);
    }
}
