/*
 * Keeps a tap counter. Each tap on the increment button adds one, shows the new total and writes
 * it to the "Prefs" shared preferences under "zekr_count". A tap can also play a short sound and
 * give a 50 ms vibration. Two toggles switch sound and vibration: each flips a boolean field,
 * greys or restores its button and stores the choice, so onCreateView can rebuild the count and
 * both toggles from the same preferences. The reset button vibrates for one second, sets the count
 * to zero and saves it. Every preference helper calls getActivity(), so each must run while the
 * fragment is attached.
 */
package ir.quarafen.hoseinie.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.quarafen.hoseinie.MainActivity;
import ir.quarafen.hoseinie.R;

public class CounterFragment extends Fragment {

    MediaPlayer player;
    /**
     * This is the current tally. onCreateView loads it from preferences, and every change writes
     * it back through saveCount.
     */
    int count = 0;
    TextView counterText;
    FrameLayout resetButton;
    FrameLayout soundToggle;
    FrameLayout vibratorToggle;
    FrameLayout incrementButton;
    /**
     * These mirror the stored "is_active_sound" and "is_active_vibrator" flags. The click
     * listeners read these fields, not the preferences, to decide which way a toggle flips.
     */
    boolean soundEnabled;
    boolean vibratorEnabled;

    /**
     * Greys a view by drawing it through a hardware layer whose paint has a colour filter with
     * saturation 0, which turns every pixel into its grey luminance.
     */
    private void applyGrayscale(View imageView) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * Saturation 1 gives an identity colour matrix, so the view draws in full colour again while
     * the hardware layer stays on.
     */
    private void removeGrayscale(View imageView) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so calling this on every tap does not block the click handler.
     */
    private void saveCount(int count) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("zekr_count", count);
        editor.apply();
    }

    private void playSound() {

        // player is never assigned in this class, so this branch is only taken if some other code
        // sets it. Otherwise a new MediaPlayer is created for each tap and released when its
        // sound ends.
        if (player != null) {
            player.start();
            player.reset();
        } else {
            // MediaPlayer.create prepares a player from the raw resource. Releasing it in
            // onCompletion frees each player after its sound ends, so quick taps can play
            // overlapping sounds.
            MediaPlayer tapSound = MediaPlayer.create(getActivity(), R.raw.zekr);
            tapSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            tapSound.start();

        }
    }

    /**
     * Each enable/disable helper updates the button's look, the field and the stored flag
     * together. After any toggle tap, the screen, the field and the preferences therefore agree.
     */
    private void enableSound() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        removeGrayscale(soundToggle);
        soundEnabled = true;
        editor.putBoolean("is_active_sound", true);
        editor.apply();

    }

    private void enableVibrator() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        removeGrayscale(vibratorToggle);
        vibratorEnabled = true;
        editor.putBoolean("is_active_vibrator", true);
        editor.apply();


    }

    private void disableSound() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        applyGrayscale(soundToggle);
        soundEnabled = false;
        editor.putBoolean("is_active_sound", false);
        editor.apply();

    }

    private void disableVibrator() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        applyGrayscale(vibratorToggle);
        vibratorEnabled = false;
        editor.putBoolean("is_active_vibrator", false);
        editor.apply();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Every view field is looked up here before any listener or preference read uses it, and
        // each stays null until this runs.
        View view = inflater.inflate(R.layout.fragment_counter, container, false);
        resetButton = view.findViewById(R.id.rA);
        soundToggle = view.findViewById(R.id.sA);
        vibratorToggle = view.findViewById(R.id.vA);
        incrementButton = view.findViewById(R.id.iB);
        counterText = view.findViewById(R.id.c);
        ImageView menuButton = view.findViewById(R.id.Toolbar_Icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the drawer through a static field on MainActivity, so drawerLayout
                // must already be set when the icon is tapped.
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        });

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // When nothing has been stored yet, as on a first launch, both toggles default to on and
        // the count to 0.
        soundEnabled = sharedPreferences.getBoolean("is_active_sound", true);
        vibratorEnabled = sharedPreferences.getBoolean("is_active_vibrator", true);
        count = sharedPreferences.getInt("zekr_count", 0);

        counterText.setText(String.valueOf(count));

        // Restores each toggle's look from the loaded flag without writing the flag back to
        // preferences.
        if (vibratorEnabled) {
            removeGrayscale(vibratorToggle);
        } else {
            applyGrayscale(vibratorToggle);
        }

        if (soundEnabled) {
            removeGrayscale(soundToggle);
        } else {
            applyGrayscale(soundToggle);
        }
        vibratorToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!vibratorEnabled) {
                    enableVibrator();
                } else {
                    disableVibrator();
                }

            }
        });

        soundToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!soundEnabled) {
                    enableSound();
                } else {
                    disableSound();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset buzz lasts 1000 ms and runs even when vibratorEnabled is false, unlike
                // the 50 ms tap buzz.
                vibrate(1000);
                count = 0;
                counterText.setText(String.valueOf(count));
                Toast.makeText(getActivity(), "ذکر شمار شما ریست شد.", Toast.LENGTH_SHORT).show();
                saveCount(count);
            }
        });

        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sound and vibration are chosen per tap from the current flags, so a toggle
                // change takes effect on the very next tap.
                if (soundEnabled) {
                    playSound();
                }
                if (vibratorEnabled) {
                    vibrate(50);
                }

                // count is an int, so after Integer.MAX_VALUE taps it wraps to a negative value.
                // Saving after each increment means a reopened screen shows the last number
                // displayed.
                count++;
                counterText.setText(String.valueOf(count));
                saveCount(count);
            }
        });
        return view;
    }

    /**
     * Buzzes once for vibrateTime milliseconds through the system Vibrator service. It needs the
     * fragment attached for getActivity() and the VIBRATE permission.
     */
    public void vibrate(int vibrateTime) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // API 26 and later take a one-shot VibrationEffect at the device's default strength. Older
        // versions use the plain duration call, with the int widened to long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(vibrateTime, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            vibrator.vibrate(vibrateTime);
        }
    }
}
