/*
 * Shows a stopwatch with a start, stop and continue button, plus a lap button that, while paused,
 * records the shown time at the top of a list and resets to zero. The fragment is retained across
 * configuration changes, so the running, paused, base and stopped-offset fields and the lap list
 * survive while the view is rebuilt, and onCreateView restores the display from them. All times
 * use SystemClock.elapsedRealtime, the clock Chronometer counts against.
 */
package renmezo.qclassMA.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import renmezo.qclassMA.R;

public class CronometroFragment extends Fragment {
    private static FragmentActivity myContext;
    /**
     * Backing list of the lap adapter; ArrayAdapter edits this list in place, so laps survive view
     * recreation.
     */
    private ArrayList<String> laps;
    private boolean isChronometerRunning;
    private boolean isChronometerPaused;
    /**
     * Base minus the current time at the moment of stopping, i.e. the elapsed time negated: a base
     * of 1000 stopped at 6000 stores -5000.
     */
    private long timeWhenStopped = 0;
    /**
     * Base of the current run, kept so a rebuilt view can resume the same count.
     */
    private long base;

    public static CronometroFragment newInstance(Activity act) {

        myContext = (FragmentActivity) act;
        Bundle args = new Bundle();
        CronometroFragment fragment = new CronometroFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retained, so onCreate runs once per instance and laps is not cleared on rotation.
        setRetainInstance(true);
        laps = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cronometro, container, false);

        final TextView button = (TextView) v.findViewById(R.id.fragment_cronometro_action);
        final TextView buttonVolta = (TextView) v.findViewById(R.id.fragment_cronometro_action2);
        final Chronometer chronometer = (Chronometer) v.findViewById(R.id.fragment_cronometro_chronometer);
        ListView lvActivities = (ListView) v.findViewById(R.id.fragment_cronometro_listview);
        final ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.listview_item_centered, R.id.listview_group_item, laps);
        lvActivities.setAdapter(adapter);

        // The retained fragment gets a new view after a rotation, which shows the stopwatch as it
        // was left.
        if (isChronometerRunning) {
            chronometer.setBase(base);
            chronometer.start();
            button.setText("Parar");
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent_material_red));
        } else if (isChronometerPaused) {
            // Setting the base without starting shows the frozen time: now plus -5000 reads 00:05.
            chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
            button.setText("Continuar");
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_green_A700));
            buttonVolta.setVisibility(View.VISIBLE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChronometerRunning) {
                    isChronometerRunning = false;
                    isChronometerPaused = true;
                    chronometer.stop();
                    timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
                    button.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_green_A700));
                    button.setText("Continuar");

                    buttonVolta.setVisibility(View.VISIBLE);
                } else {
                    // A visible lap button means the watch is paused, so this resumes; otherwise
                    // it starts fresh from zero.
                    if(buttonVolta.getVisibility() == View.VISIBLE) {
                        isChronometerRunning = true;
                        isChronometerPaused = false;
                        // now + timeWhenStopped places the base so the count continues: 5 s
                        // stopped gives a base of now - 5000.
                        chronometer.setBase(base = SystemClock.elapsedRealtime() + timeWhenStopped);
                        chronometer.start();
                        button.setText("Parar");
                        buttonVolta.setVisibility(View.GONE);
                        button.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent_material_red));
                    } else {
                        chronometer.setBase(base = SystemClock.elapsedRealtime());
                        isChronometerRunning = true;
                        chronometer.start();
                        button.setText("Parar");
                        buttonVolta.setVisibility(View.GONE);
                        button.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent_material_red));
                    }
                }
            }
        });
        buttonVolta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChronometerRunning) {
                    // Laps are numbered by list size and inserted at index 0, so the newest shows
                    // first, e.g. 03 above 02.
                    String numeroVolta = String.format("%02d", adapter.getCount() + 1);
                    adapter.insert(numeroVolta + "       " + chronometer.getText().toString(), 0);
                    button.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_green_A700));
                    button.setText("Iniciar");

                    // Reached only while stopped, since the lap button is visible only then;
                    // resetting the base shows 00:00, and the next main click starts a fresh run.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    isChronometerPaused = false;
                    buttonVolta.setVisibility(View.GONE);
                }

            }
        });
        return v;
    }
}
